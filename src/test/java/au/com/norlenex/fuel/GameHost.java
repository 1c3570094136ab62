package au.com.norlenex.fuel;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part for FuelMain: creates its surface, which starts the game's own GL thread,
 * taps the screen, and reads the game's state.
 */
class GameHost {

	/** The players that the game makes, so that a test can see which sound started. */
	private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	final FuelMain main;
	final FuelCore core;

	GameHost(int difficulty, boolean tutorial) {
		Intent intent = new Intent();
		intent.putExtra("au.com.norlenex.fuel.difficulty", difficulty);
		intent.putExtra("au.com.norlenex.fuel.tutorial", tutorial ? 1 : 0);
		main = Robolectric.buildActivity(FuelMain.class, intent).setup().get();
		core = main.core;
		core.surfaceCreated(core.getHolder());
		core.surfaceChanged(core.getHolder(), 0, 320, 480);
		waitFor(() -> get("grid") != null && get("mMode").equals(4), 10000);
	}

	/** The host plays no audio: it is told that every sound is a 100 ms clip, and keeps the players. */
	static void listenToSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			synchronized (players) {
				players.add(shadow);
			}
		});
	}

	static boolean started(int sound) {
		synchronized (players) {
			for (ShadowMediaPlayer p : players)
				if (p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED)
					return true;
		}
		return false;
	}

	void stop() {
		if (core.thread != null)
			core.surfaceDestroyed(core.getHolder());
	}

	void tap(float x, float y) {
		core.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps the centre of a grid cell, as laid out on a 320 x 480 screen. */
	void tapTile(int x, int y) {
		tap((Integer) get("GRID_OFFSET_X") + x * 54 + 27, (Integer) get("GRID_OFFSET_Y") + y * 54 + 27);
	}

	Tile tile(int x, int y) {
		return ((Tile[][]) get("grid"))[x][y];
	}

	int score() {
		return (Integer) get("mScore") + (Integer) get("mScorePending");
	}

	/** Waits until no tile moves and no line is being removed, so that a tap turns a tile. */
	void waitSettled() {
		waitFor(() -> {
			for (int x = 0; x < 4; x++)
				for (int y = 0; y < 6; y++)
					if (tile(x, y).getState() != Tile.STATE_SETTLED)
						return false;
			return get("mShowLineCountDown").equals(0);
		}, 10000);
	}

	Object get(String name) {
		try {
			Field f = FuelCore.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(core);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
