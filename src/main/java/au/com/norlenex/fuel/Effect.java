/*
 * Animation state for an effect sprite: update advances a counter by elapsed time, and getRotate
 * and getScale turn the counter into drawing transforms. VANISH shrinks from 1.5 toward 0 over 500
 * units and restarts. STAR spins and pulses, and TIMER pulses, on a repeating 1080-unit cycle.
 */
package au.com.norlenex.fuel;

public class Effect
{
	public static final int TYPE_VANISH = 0;
	public static final int TYPE_STAR = 1;
	public static final int TYPE_TIMER = 2;
	
	private static final int TIME_TO_VANISH = 500;
	
	int animationCounter = 0;
	
	boolean active;
	GLSprite sprite;
	int type = TYPE_VANISH;

	public Effect(int type, GLSprite sprite)
	{
		this.sprite = sprite;
		active = true;		
		this.type = type;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public GLSprite getSprite() {
		return sprite;
	}
	
	public void setSprite(GLSprite sprite) {
		this.sprite = sprite;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void update(double elapsed)
	{
		switch(type)
		{
		case TYPE_VANISH:
			// The compound assignment casts the sum back to int, dropping fractions: an elapsed of
			// 16.7 adds 16.
			animationCounter += elapsed;
			if(animationCounter > TIME_TO_VANISH)
				animationCounter = 0;
			break;
		case TYPE_STAR:
		case TYPE_TIMER:
			// A fifth of elapsed, truncated the same way, so 16.7 adds 3. Taken as degrees, one
			// 1080 cycle is three turns.
			animationCounter += elapsed / 5;
			if(animationCounter > 180 * 6)
				animationCounter -= 180 * 6;
			break;
		}
	}
	
	public float getRotate()
	{
		float r = 0;
		
		switch(type)
		{
		case TYPE_STAR:
			r = animationCounter;
			break;
		}
		
		return r;
	}
	
	public float getYOffset()
	{
		return 0;
	}
	
	public float getScale()
	{
		float s = 1;
		
		switch(type)
		{
		case TYPE_VANISH:
			// Counter 0 gives 1.5, 250 gives 0.75 and 500 gives 0.
			s = 1.5f - 0.003f * animationCounter;
			break;
		case TYPE_STAR:
			s = 1.5f;
			if(animationCounter > 180 * 5 + 50 && animationCounter < 180 * 6)
			{
				// In the cycle's last 129 units the scale jumps near 2 and falls back: 951 gives
				// about 2.0, and 1079 about 1.5.
				s = 2 - ((animationCounter - (180 * 5 + 50))) * ( 0.5f / 130);
			}
			break;
		case TYPE_TIMER:
			if(animationCounter > 180 * 5 + 50 && animationCounter < 180 * 6)
			{
				// Scale stays 1 outside this window and falls from about 1.5 to about 1.0 inside
				// it.
				s = 1 + 0.5f - ((animationCounter - (180 * 5 + 50))) * ( 0.5f / 130);
			}
			break;
		}
		
		return s;
	}

}
