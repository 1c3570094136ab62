/*
 * Follows the sound option end to end: opened from the main menu, the Options button flips and
 * stores it, a new Options screen shows the stored value, and a game started while it is off plays
 * no turn sound.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	static boolean storedSound(Options options) {
		// A fresh adaptor reads what is stored, not the screen's own copy.
		DbAdaptor db = new DbAdaptor(options).open();
		boolean sound = db.getOptions().isSound();
		db.close();
		return sound;
	}

	static int shown(ImageButton button) {
		// The drawable's resource id tells which image the button shows.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundButtonTurnsSoundOffAndOnAndTheGameKeepsToIt() throws Exception {
		MainMenu menu = MainMenuTest.launch();
		menu.findViewById(R.id.options).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
		ImageButton sound = (ImageButton) options.findViewById(R.id.sound);
		assertEquals(R.drawable.soundon, shown(sound));

		sound.performClick();
		assertFalse(storedSound(options));
		assertEquals(R.drawable.soundoff, shown(sound));

		// A second screen from the same intent must show the stored off setting.
		options = Robolectric.buildActivity(Options.class, intent).setup().get();
		sound = (ImageButton) options.findViewById(R.id.sound);
		assertEquals(R.drawable.soundoff, shown(sound));

		// a game started now plays no sound
		GameHost.listenToSounds();
		GameHost game = new GameHost(1, false);
		try {
			game.waitSettled();
			Tile tile = game.tile(0, 0);
			game.tapTile(0, 0);
			// The tile did turn, so no sound means the option held, not that the tap missed.
			assertEquals(Tile.STATE_ROTATING, tile.getState());
			assertFalse(GameHost.started(R.raw.turn));
		} finally {
			// Stops the game thread even when an assert fails.
			game.stop();
		}

		// The first screen still answers: its button turns sound back on.
		sound.performClick();
		assertTrue(storedSound(options));
		assertEquals(R.drawable.soundon, shown(sound));
	}
}
