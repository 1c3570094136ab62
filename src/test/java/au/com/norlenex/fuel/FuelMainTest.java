/*
 * Drives whole FuelMain games through GameHost, which runs the game's own thread while the test
 * polls its fields: the tutorial's stages, turning tiles and scoring lines, the end when the milk
 * runs out, pausing and quitting from the menu, and the turn sound. The game moves in real time,
 * so each step waits on the game's state with a deadline instead of counting frames.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelMainTest {

	/**
	 * Both are negative, so they can't be taken for a column, which runs 0 to 3.
	 */
	static final int MSG = -1, TIMER = -2;
	/** What each tutorial stage waits for: a tap on its message, its timer, or a tap on a cell. */
	static final int[][] TUTORIAL = { {}, { MSG }, { 2, 2 }, { 2, 2 }, { 1, 2 }, { 1, 2 }, { MSG },
			{ MSG }, { TIMER }, { MSG }, { TIMER }, { MSG }, { TIMER }, { MSG }, { 3, 0 }, { 3, 0 },
			{ 3, 0 }, { 2, 2 }, { 2, 2 }, { 3, 3 }, { 0, 2 }, { MSG }, { 3, 0 } };

	GameHost game;

	@Before
	public void knowSounds() {
		// Clears the recorded players, so started() sees only this test's sounds.
		GameHost.listenToSounds();
	}

	@After
	public void stopGame() {
		// The surface test makes no GameHost, so there is nothing to stop then.
		if (game != null)
			game.stop();
	}

	@Test
	public void tutorialRunsItsStagesOnTapsAndFinishesWithTheScore() {
		game = new GameHost(1, true);
		// Stage 0 has no entry; each stage is awaited in turn before it is answered.
		for (int stage = 1; stage < TUTORIAL.length; stage++) {
			final int s = stage;
			GameHost.waitFor(() -> game.get("tutStage").equals(s), 10000);
			// A timer stage moves on by itself, so only the wait is needed.
			if (TUTORIAL[s][0] == TIMER)
				continue;
			// past the game's 300 ms between taps, and the stage's own set-up
			GameHost.sleep(350);
			if (TUTORIAL[s][0] == MSG) {
				// The centre of the 320 x 480 screen that GameHost lays out.
				game.tap(160, 240);
			} else {
				Tile tile = game.tile(TUTORIAL[s][0], TUTORIAL[s][1]);
				game.tapTile(TUTORIAL[s][0], TUTORIAL[s][1]);
				// A correct cell tap clears the highlight to -1 and turns the tile.
				assertEquals(-1, game.get("highlightX"));
				assertEquals(Tile.STATE_ROTATING, tile.getState());
			}
		}
		GameHost.waitFor(() -> game.main.isFinishing(), 10000);
		// The game hands its final score back as the activity's result code.
		assertEquals(game.score(), shadowOf(game.main).getResultCode());
		assertTrue(game.score() > 0);
	}

	@Test
	public void gameTurnsTilesScoresLinesAndEndsWhenTheMilkRunsOut() {
		game = new GameHost(3, false);
		// a 54 x 54 tile gets the 64 quad, and is drawn on all of it
		GLSprite cross = (GLSprite) game.get("mCross");
		assertEquals(64, cross.getQuadHeight());
		assertEquals(64, cross.getQuad().get(3), 0);
		game.waitSettled();
		Tile tile = game.tile(1, 1);
		int angle = tile.getAngle();
		game.tapTile(1, 1);
		assertEquals(Tile.STATE_ROTATING, tile.getState());
		GameHost.waitFor(() -> tile.getState() == Tile.STATE_SETTLED, 2000);
		// One tap steps the angle down by one, wrapping from 0 to 3.
		assertEquals(angle == 0 ? 3 : angle - 1, tile.getAngle());

		int before = game.score();
		// Four line tiles turned across row 4 fill it, which must score at least 10 a tile, 40 in
		// all, without ending the game.
		for (int x = 0; x < 4; x++) {
			game.tile(x, 4).setType(Tile.TYPE_LINE);
			game.tile(x, 4).setAngle(Tile.ANGLE_90);
		}
		GameHost.waitFor(() -> game.score() >= before + 4 * 10, 5000);
		assertFalse(game.main.isFinishing());

		// HARD has the shortest time, 47 s
		GameHost.waitFor(() -> game.get("mMode").equals(1), 90000);
		int score = game.score();
		// Past the 300 ms gap the game keeps between taps, so this tap counts.
		GameHost.sleep(350);
		game.tap(160, 240);
		assertTrue(game.main.isFinishing());
		assertEquals(score, shadowOf(game.main).getResultCode());
	}

	@Test
	public void aSurfaceDestroyedBeforeTheGameLoopStartsStopsTheGameThread() throws InterruptedException {
		FuelCore core = Robolectric.buildActivity(FuelMain.class).setup().get().core;
		core.surfaceCreated(core.getHolder());
		// Destroying runs on its own thread with a 10 s join, so a hang fails the assert instead
		// of blocking the test run.
		Thread destroy = new Thread(() -> core.surfaceDestroyed(core.getHolder()));
		destroy.start();
		destroy.join(10000);
		assertFalse(destroy.isAlive());
	}

	@Test
	public void pauseStopsTheMilkAndTheTilesUntilPausedAgainAndQuitCancels() {
		game = new GameHost(1, false);
		game.waitSettled();
		Tile tile = game.tile(2, 3);
		int angle = tile.getAngle();
		game.tapTile(2, 3);
		// Menu item 0 pauses: for 500 ms neither the milk amount nor the turning tile's angle may
		// change, and the same item resumes both.
		assertTrue(shadowOf(game.main).clickMenuItem(0));
		int milk = (Integer) game.get("mMilkAmount");
		GameHost.sleep(500);
		assertEquals(milk, game.get("mMilkAmount"));
		assertEquals(Tile.STATE_ROTATING, tile.getState());
		assertEquals(angle, tile.getAngle());

		assertTrue(shadowOf(game.main).clickMenuItem(0));
		GameHost.waitFor(() -> (Integer) game.get("mMilkAmount") > milk && tile.getAngle() != angle, 2000);

		// Menu item 1 quits with RESULT_CANCELED in place of a score.
		assertTrue(shadowOf(game.main).clickMenuItem(1));
		assertTrue(game.main.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(game.main).getResultCode());
	}

	@Test
	public void soundOnPlaysTheTurnSoundOnATap() {
		game = new GameHost(2, false);
		game.waitSettled();
		// No turn sound may have started before the first tap.
		assertFalse(GameHost.started(R.raw.turn));
		game.tapTile(0, 0);
		assertTrue(GameHost.started(R.raw.turn));
	}
}
