/*
 * Checks Tile on its own: which sides each type opens at each angle, the timed quarter turn, the
 * fall with its bounce, and which of three sprites it draws for its connection state.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TileTest {

	/**
	 * Three distinct sprites, so assertSame can tell which one a tile returns.
	 */
	static final GLSprite NORMAL = new GLSprite(null, 1, 54, 54, 64);
	static final GLSprite DST = new GLSprite(null, 2, 54, 54, 64);
	static final GLSprite SRC = new GLSprite(null, 3, 54, 54, 64);

	static String exits(int type, int angle) {
		Tile t = new Tile(angle, type, NORMAL, DST, SRC);
		// Letters run top, right, bottom, left, so "TB" is a vertical line.
		return (t.hasTopExit() ? "T" : "") + (t.hasRightExit() ? "R" : "")
				+ (t.hasBottomExit() ? "B" : "") + (t.hasLeftExit() ? "L" : "");
	}

	@Test
	public void exitsTurnAnticlockwiseWithTheAngle() {
		// Rows are types 0 to 4 and columns angles 0 to 3; each step of angle moves the exits
		// anticlockwise, so a corner's RB at 0 becomes TR at 1.
		String[][] expected = {
				{ "TB", "RL", "TB", "RL" },		// line
				{ "RB", "TR", "TL", "BL" },		// corner
				{ "TBL", "RBL", "TRB", "TRL" },	// T
				{ "TRBL", "TRBL", "TRBL", "TRBL" },	// cross
				{ "B", "R", "T", "L" } };		// dead end
		for (int type = 0; type < expected.length; type++)
			for (int angle = 0; angle < 4; angle++)
				assertEquals("type " + type + " angle " + angle, expected[type][angle], exits(type, angle));
		// An angle of 4 or an unknown type 9 opens no side.
		assertEquals("", exits(Tile.TYPE_LINE, 4));
		assertEquals("", exits(9, Tile.ANGLE_0));
	}

	@Test
	public void turnStepsTheAngleDownOnceTheTurnTimePasses() {
		Tile t = new Tile(Tile.ANGLE_0, Tile.TYPE_CORNER, NORMAL, DST, SRC);
		t.rotate();
		// Halfway through the turn the drawn rotation is 315, midway from 360 to 270, so a quarter
		// turn takes 200 ms; at 201 ms it settles with the angle stepped down to 270.
		t.update(100);
		assertEquals(Tile.STATE_ROTATING, t.getState());
		assertEquals(Tile.ANGLE_0, t.getAngle());
		assertEquals(315f, t.getRotate(), 0.01f);
		t.update(101);
		assertEquals(Tile.STATE_SETTLED, t.getState());
		assertEquals(Tile.ANGLE_270, t.getAngle());
		assertEquals(270f, t.getRotate(), 0.01f);
		t.rotate();
		// A single 201 ms update finishes a whole turn, from 270 to 180.
		t.update(201);
		assertEquals(Tile.ANGLE_180, t.getAngle());
	}

	@Test
	public void fallLandsThenBouncesUpTwentyAndSettles() {
		Tile t = new Tile(Tile.ANGLE_0, Tile.TYPE_LINE, NORMAL, DST, SRC);
		// Falling from 100, it has covered half the height after 100 ms; after 120 more it lands
		// at 0, bounces up to 20 over 100 ms, and comes back down to settle over another 100 ms.
		t.setFallingFrom(100);
		t.update(100);
		assertEquals(Tile.STATE_FALLING, t.getState());
		assertEquals(50f, t.getYOffset(), 0.01f);
		t.update(120);
		assertEquals(Tile.STATE_FALLING_BOUNCING_UP, t.getState());
		assertEquals(0f, t.getYOffset(), 0.01f);
		t.update(100);
		assertEquals(Tile.STATE_FALLING_BOUNCING_DOWN, t.getState());
		assertEquals(20f, t.getYOffset(), 0.01f);
		t.update(100);
		assertEquals(Tile.STATE_SETTLED, t.getState());
		assertEquals(0f, t.getYOffset(), 0.01f);
	}

	@Test
	public void spriteFollowsTheConnection() {
		Tile t = new Tile(Tile.ANGLE_0, Tile.TYPE_LINE, NORMAL, DST, SRC);
		assertSame(NORMAL, t.getSprite());
		t.setConnected(Tile.CON_SRC);
		assertSame(SRC, t.getSprite());
		t.setConnected(Tile.CON_DST);
		assertSame(DST, t.getSprite());
		t.setConnected(Tile.CON_BOTH);
		// When both ends connect, the source sprite wins.
		assertSame(SRC, t.getSprite());
	}
}
