/*
 * Checks the title screen: that the manifest's launcher opens MainMenu, that its buttons start the
 * tutorial, difficulty select and options screens, and that its high-score dialog lists every
 * difficulty from the stored table.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Starts the activity that the manifest's launcher intent names, as the home screen does. */
	static MainMenu launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("au.com.norlenex.fuel");
		// The launcher's class is loaded by name and cast to MainMenu, so launch throws if the
		// manifest names any other activity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (MainMenu) Robolectric.buildActivity(main, launcher).setup().get();
	}

	@Test
	public void launcherStartsTitleScreenWhoseButtonsStartEachScreen() throws Exception {
		MainMenu menu = launch();
		for (int id : new int[] { R.id.newgame, R.id.tutorial, R.id.highscores, R.id.options })
			assertTrue(menu.findViewById(id) instanceof ImageButton && menu.findViewById(id).isShown());

		menu.findViewById(R.id.tutorial).performClick();
		// The tutorial is started for a result with request code 1, at difficulty 1, with the
		// tutorial extra set to 1.
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		Intent tutorial = started.intent;
		assertEquals("au.com.norlenex.fuel.FuelMain", tutorial.getComponent().getClassName());
		assertEquals(1, tutorial.getIntExtra("au.com.norlenex.fuel.difficulty", 0));
		assertEquals(1, tutorial.getIntExtra("au.com.norlenex.fuel.tutorial", 0));

		// Each click queues one started activity, and getNextStartedActivity takes them in order.
		menu.findViewById(R.id.newgame).performClick();
		assertEquals("au.com.norlenex.fuel.SelectGame",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.options).performClick();
		assertEquals("au.com.norlenex.fuel.Options",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	static String highScores() {
		// Reads the latest dialog, so it must follow the click that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Highscores", shadowOf(dialog).getTitle());
		return ((TextView) dialog.findViewById(R.id.highs)).getText().toString();
	}

	@Test
	public void highScoresListEachDifficultyHighestFirstAndAreReadAgainEachTime() throws Exception {
		MainMenu menu = launch();
		// Scores are written before the click, so the dialog has to read them when it opens.
		DbAdaptor db = new DbAdaptor(menu).open();
		db.enterHighScore("Sam", 1200, 1, 1);
		db.enterHighScore("Ann", 3400, 1, 1);
		db.enterHighScore("Bob", 800, 3, 1);
		db.close();

		menu.findViewById(R.id.highscores).performClick();
		// Each difficulty gets a heading underlined with as many dashes as it has letters, then
		// "n) name - score" rows highest first; an empty difficulty keeps its heading, and blank
		// lines part the sections.
		assertEquals("Easy\n----\n1) Ann - 3400\n2) Sam - 1200\n"
				+ "\n\nMedium\n------\n"
				+ "\n\nHard\n----\n1) Bob - 800\n"
				+ "\n\nExtreme\n-------\n", highScores());

		db.open();
		// A new top score after the first dialog must lead the second, so the list is read again
		// on each click.
		db.enterHighScore("Cy", 5000, 1, 1);
		db.close();
		menu.findViewById(R.id.highscores).performClick();
		assertTrue(highScores().startsWith("Easy\n----\n1) Cy - 5000\n2) Ann - 3400\n3) Sam - 1200\n\n"));
	}
}
