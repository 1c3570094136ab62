package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Starts the activity that the manifest's launcher intent names, as the home screen does. */
	static MainMenu launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("au.com.norlenex.fuel");
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (MainMenu) Robolectric.buildActivity(main, launcher).setup().get();
	}

	@Test
	public void launcherStartsTitleScreenWhoseButtonsStartEachScreen() throws Exception {
		MainMenu menu = launch();

		menu.findViewById(R.id.tutorial).performClick();
		Intent tutorial = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals("au.com.norlenex.fuel.FuelMain", tutorial.getComponent().getClassName());
		assertEquals(1, tutorial.getIntExtra("au.com.norlenex.fuel.difficulty", 0));
		assertEquals(1, tutorial.getIntExtra("au.com.norlenex.fuel.tutorial", 0));

		menu.findViewById(R.id.newgame).performClick();
		assertEquals("au.com.norlenex.fuel.SelectGame",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.options).performClick();
		assertEquals("au.com.norlenex.fuel.Options",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.findViewById(R.id.highscores) instanceof ImageButton);
	}
}
