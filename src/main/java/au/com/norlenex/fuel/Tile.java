/*
 * Models one pipe-grid tile: a shape type and a quarter-turn angle, which together decide which
 * sides have exits, plus three sprites chosen by connection state. Callers start animations with
 * rotate() or setFallingFrom(). Each update(elapsed) call then advances a small state machine
 * through rotating, falling, bouncing and settled. Drawing code reads getSprite(), getRotate() and
 * getYOffset() for the in-progress values, and setEverything() reinitialises a tile so it can be
 * reused.
 */
package au.com.norlenex.fuel;

//===================================================================================================================
public class Tile {

    //-------------------------------------------------------------------------------
    // Constants
	public static final int ANGLE_0 = 0;
	/**
	 * Angles are quarter-turn indices 0..3, not degrees; getRotate multiplies them by 90 to get
	 * degrees.
	 */
	public static final int ANGLE_90 = 1;
	public static final int ANGLE_180 = 2;
	public static final int ANGLE_270 = 3;

	public static final int TYPE_LINE = 0;
	public static final int TYPE_CORNER = 1;
	public static final int TYPE_T = 2;
	public static final int TYPE_X = 3;
	public static final int TYPE_DEADEND = 4;	

	/**
	 * Numerically CON_BOTH equals CON_SRC | CON_DST (1 | 2 = 3).
	 */
	public static final int CON_NONE 					= 0;
	public static final int CON_SRC 					= 1;
	public static final int CON_DST 					= 2;
	public static final int CON_BOTH 					= 3;
					
    //-------------------------------------------------------------------------------
    // Attributes	

	private int type = TYPE_LINE;
	private int angle = ANGLE_0;
	private int connected = CON_NONE;
    private GLSprite sprite;
    private GLSprite spriteDst;
    private GLSprite spriteSrc;
    
    /**
     * Package-visible; setEverything sets it back to true.
     */
    boolean active = true;
    
    //-------------------------------------------------------------------------------
    // Constructor	
    
	public Tile(int angle, int type, GLSprite n, GLSprite d, GLSprite s) {
		sprite = n;
		spriteDst = d;
		spriteSrc = s;
		this.angle = angle;
		this.type = type;
	}

    //-------------------------------------------------------------------------------
    // Methods
	
    public GLSprite getNormalSprite() { return sprite; }
    public GLSprite getSrcSprite() { return spriteSrc; }
    public GLSprite getDstSprite() { return spriteDst; }
    
    /**
     * Source sprite wins when both are connected, so connected = 3 returns spriteSrc; CON_NONE or
     * any other value falls back to the normal sprite.
     */
    public GLSprite getSprite() {
    	return 
			connected == CON_BOTH ? spriteSrc: 
			connected == CON_DST ? spriteDst: 
			connected == CON_SRC ? spriteSrc : sprite;
    }		
    public void setSprite(GLSprite n, GLSprite d, GLSprite s) { sprite = n; spriteDst = d; spriteSrc = s;}
    
    public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	//-------------------------------------------------------------------------------
	// Exits
	
	public boolean hasTopExit() {
		// Exits come from a table keyed by type and angle; each angle step moves the exits a
		// quarter turn anticlockwise, e.g. a corner has right+bottom at ANGLE_0 and top+right at
		// ANGLE_90, and a dead end has bottom, right, top, left at angles 0..3.
		switch(type) {
		case TYPE_CORNER:
			switch(angle) {
			case ANGLE_90: case ANGLE_180: return true;
			case ANGLE_0: case ANGLE_270: return false;
			}
			break;
		case TYPE_LINE:
			switch(angle) {
			case ANGLE_0: case ANGLE_180: return true;
			case ANGLE_90: case ANGLE_270: return false;
			}
			break;
		case TYPE_T:
			switch(angle) {
			case ANGLE_0: case ANGLE_180: case ANGLE_270: return true;
			case ANGLE_90: return false;
			}
			break;
		case TYPE_X:
			return true;
		case TYPE_DEADEND:
			switch(angle) {
			case ANGLE_180: return true;
			case ANGLE_90: case ANGLE_270: case ANGLE_0: return false;
			}
			break;
		}
		// Reached for an unknown type or an angle outside 0..3, which reports no exit; the other
		// three exit methods end the same way.
		return false;
	}
	public boolean hasRightExit() {
		switch(type) {
		case TYPE_CORNER:
			switch(angle) {
			case ANGLE_0: case ANGLE_90: return true;
			case ANGLE_270: case ANGLE_180: return false;
			}
			break;
		case TYPE_LINE:
			switch(angle) {
			case ANGLE_90: case ANGLE_270: return true;
			case ANGLE_0: case ANGLE_180: return false;
			}
			break;
		case TYPE_T:
			switch(angle) {
			case ANGLE_90: case ANGLE_180: case ANGLE_270: return true;
			case ANGLE_0: return false;
			}
			break;
		case TYPE_X:
			return true;
		case TYPE_DEADEND:
			switch(angle) {
			case ANGLE_90: return true;
			case ANGLE_270: case ANGLE_180: case ANGLE_0: return false;
			}
			break;
		}
		return false;
	}
	public boolean hasBottomExit() {
		switch(type) {
		case TYPE_CORNER:
			switch(angle) {
			case ANGLE_0: case ANGLE_270: return true;
			case ANGLE_90: case ANGLE_180: return false;
			}
			break;
		case TYPE_LINE:
			switch(angle) {
			case ANGLE_0: case ANGLE_180: return true;
			case ANGLE_90: case ANGLE_270: return false;
			}
			break;
		case TYPE_T:
			switch(angle) {
			case ANGLE_0: case ANGLE_90: case ANGLE_180: return true;
			case ANGLE_270: return false;
			}
			break;
		case TYPE_X:
			return true;
		case TYPE_DEADEND:
			switch(angle) {
			case ANGLE_0: return true;
			case ANGLE_270: case ANGLE_180: case ANGLE_90: return false;
			}
			break;
		}
		return false;
	}
	public boolean hasLeftExit() {
		switch(type) {
		case TYPE_CORNER:
			switch(angle) {
			case ANGLE_180: case ANGLE_270: return true;
			case ANGLE_0: case ANGLE_90: return false;
			}
			break;
		case TYPE_LINE:
			switch(angle) {
			case ANGLE_90: case ANGLE_270: return true;
			case ANGLE_0: case ANGLE_180: return false;
			}
			break;
		case TYPE_T:
			switch(angle) {
			case ANGLE_0: case ANGLE_90: case ANGLE_270: return true;
			case ANGLE_180: return false;
			}
			break;
		case TYPE_X:
			return true;
		case TYPE_DEADEND:
			switch(angle) {
			case ANGLE_270: return true;
			case ANGLE_0: case ANGLE_90: case ANGLE_180: return false;
			}
			break;
		}
		return false;

	}
	
	//-------------------------------------------------------------------------------
	// Type / Angle
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}
	
	//-------------------------------------------------------------------------------
	// States	

	public static final int STATE_SETTLED 		= 0;
	public static final int STATE_FALLING 		= 1;
	public static final int STATE_ROTATING 		= 2;
	public static final int STATE_FALLING_BOUNCING_UP 	= 3;
	public static final int STATE_FALLING_BOUNCING_DOWN 	= 4;

	/**
	 * Same time unit as the elapsed value passed to update; the speeds are distance per unit of
	 * elapsed time.
	 */
	private static final float TIME_TO_ROTATE = 200f;
	private static final float FALL_SPEED = 0.5f;	
	private static final float BOUNCE_SPEED = 0.3f;	
	
	private int state = STATE_SETTLED;
	/**
	 * Counts elapsed time during a rotation; getRotate reads it to interpolate the angle.
	 */
	int animationCounter = 0;
	private float fallFrom;
	
	public void update(double elapsed) {
		if (state == STATE_ROTATING) {
			// animationCounter is an int, so this compound assignment truncates the sum each call,
			// e.g. 0 + 16.7 stores 16.
			animationCounter += elapsed;
			// Strictly greater than 200: with elapsed 50 the counter reads 50, 100, 150, 200, and
			// the rotation only finishes on the fifth call at 250.
			if (animationCounter > TIME_TO_ROTATE) {
				// Decrementing with wraparound (ANGLE_0 becomes ANGLE_270) moves the exits a
				// quarter turn clockwise, because the exit tables move them anticlockwise as the
				// angle rises.
				angle--;
				if (angle < 0) angle = ANGLE_270;
				animationCounter = 0;
				state = STATE_SETTLED;
			}
		} else if (state == STATE_FALLING) {
			// From height 100 with elapsed 20 this takes 10 calls to reach 0, then the bounce
			// phases run.
			fallFrom -= FALL_SPEED * elapsed;
			if (fallFrom <= 0) {
				fallFrom = 0;
				state = STATE_FALLING_BOUNCING_UP;
			}
		} else if (state == STATE_FALLING_BOUNCING_UP) {
			fallFrom += BOUNCE_SPEED * elapsed;
			// The bounce always peaks at 20, whatever the fall height.
			if (fallFrom >= 20) {
				fallFrom = 20;
				state = STATE_FALLING_BOUNCING_DOWN;
			}
		} else if (state == STATE_FALLING_BOUNCING_DOWN) {
			fallFrom -= BOUNCE_SPEED * elapsed;
			if (fallFrom <= 0) {
				fallFrom = 0;
				state = STATE_SETTLED;
			}
		}
	}
	
	/**
	 * A call during a rotation restarts it from zero; a call during a fall drops the fall state
	 * and leaves fallFrom where it was.
	 */
	public void rotate() {
		state = STATE_ROTATING;
		animationCounter = 0;
	}
	
	// While rotating, turns back by 90 degrees over TIME_TO_ROTATE
	public float getRotate() {
		// Interpolates from the old angle down to the new one: at angle 0 with counter 100 this
		// gives 0 - 45 = -45, wrapped to 315. When update then sets ANGLE_270, the tile shows 270
		// with no jump.
		if (state != STATE_ROTATING)	return angle * 90;
		float r = angle * 90 - (animationCounter * (90f / TIME_TO_ROTATE)) ;
		if (r < 0) r+= 360;
		return r;
	}

	
	/**
	 * Replaces any rotation in progress but leaves animationCounter as it is.
	 */
	public void setFallingFrom(int height) {
		state = STATE_FALLING;
		fallFrom = height;
	}
	
	public float getYOffset() {
		return fallFrom;
	}
	
	public float getScale() {
		return 1f;
	}

	/**
	 * Leaves state and connected unchanged, so a tile still animating keeps its state.
	 */
	public void setEverything(int angle, int type, GLSprite n, GLSprite d, GLSprite s) {
		active = true;
		fallFrom = 0;
		sprite = n;
		spriteDst = d;
		spriteSrc = s;
		this.angle = angle;
		this.type = type;
		animationCounter = 0;
	}

	/**
	 * Read by getSprite to choose which sprite is drawn.
	 */
	public void setConnected(int c) {
		connected = c;
	}

	public int getConnected() {
		return connected;
	}
	public int getState() {
		return state;
	}
	
	
	
}//===================================================================================================================
