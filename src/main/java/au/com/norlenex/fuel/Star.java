/*
 * Moves a point by its velocity times the elapsed time.
 */
package au.com.norlenex.fuel;

public class Star {
	
	float x,y;
	float dx, dy;

	public void update(double elapsed)
	{
		x= (float) (x +  dx * elapsed);
		y= (float) (y +  dy * elapsed);
	}
	
}
