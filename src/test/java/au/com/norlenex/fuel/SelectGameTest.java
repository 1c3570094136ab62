/*
 * Checks the difficulty select screen: each button starts FuelMain for a result whose request code
 * is the difficulty, and a returned score of 500 or more opens a dialog that ranks it locally, can
 * save it under a typed name, and can post it to that difficulty's online board. Scores are handed
 * back by hand through Robolectric, and the main looper is idled so the dialog shows before it is
 * read.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectGameTest {

	/**
	 * Indexed by difficulty minus one.
	 */
	static final int[] BUTTONS = { R.id.neweasygame, R.id.newmediumgame, R.id.newhardgame, R.id.newextremegame };

	ActivityController<SelectGame> controller;
	SelectGame select;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(SelectGame.class).setup();
		select = controller.get();
	}

	/** Presses a difficulty, then hands the game's score back as its result, as Android does. */
	AlertDialog play(int difficulty, int score) {
		select.findViewById(BUTTONS[difficulty - 1]).performClick();
		Intent game = shadowOf(select).getNextStartedActivity();
		// The result code carries the score, matched to the game's intent.
		shadowOf(select).receiveResult(game, score, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no dialog has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static EditText name(AlertDialog dialog) {
		return (EditText) dialog.findViewById(R.id.username_edit);
	}

	void store(String name, int score, int difficulty) {
		DbAdaptor db = new DbAdaptor(select).open();
		db.enterHighScore(name, score, difficulty, 1);
		db.close();
	}

	String scores(int difficulty) {
		DbAdaptor db = new DbAdaptor(select).open();
		Cursor c = db.fetchHighScores(difficulty);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(1)).append(" ").append(c.getInt(2)).append(";");
		c.close();
		db.close();
		return s.toString();
	}

	/** Asserts that the leaderboard was shown the board of this app id, holding this score. */
	static void posted(String appId, int score) {
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(appId, shadowOf(board).getTitle());
		// A ranked row of the board ends ") score" and a newline.
		assertTrue(shadowOf(board).getMessage().toString().contains(") " + score + "\n"));
	}

	@Test
	public void difficultyButtonsStartTheGameAtTheirDifficultyAndBackFinishes() {
		for (int d = 1; d <= 4; d++) {
			select.findViewById(BUTTONS[d - 1]).performClick();
			ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
			assertEquals("au.com.norlenex.fuel.FuelMain", started.intent.getComponent().getClassName());
			assertEquals(d, started.intent.getIntExtra("au.com.norlenex.fuel.difficulty", 0));
			assertEquals(d, started.requestCode);
		}
		select.findViewById(R.id.back).performClick();
		assertTrue(select.isFinishing());
	}

	@Test
	public void aPlacedScoreIsSavedUnderTheTypedNameOrAnonymousAndCanBePosted() {
		// Three scores, 900, 800 and 700, at difficulty 2.
		store("Sam", 900, 2);
		store("Ann", 800, 2);
		store("Bob", 700, 2);
		String[] places = { "1st", "2nd", "3rd", "4th" };
		for (int i = 0; i < 4; i++) {
			// No dialog is answered, so none is saved: 950, 850, 750 and 650 rank 1st to 4th
			// against the three stored, and each fills in Bob, the last name entered.
			AlertDialog dialog = play(2, 950 - i * 100);
			assertEquals((950 - i * 100) + " - " + places[i] + " place locally", shadowOf(dialog).getTitle());
			assertEquals("Bob", name(dialog).getText().toString());
		}

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		name(dialog).setText("Zed");
		// The negative button saves locally without posting, so no new dialog appears.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		dialog = play(2, 600);
		// The dialog offers the last name saved, Zed.
		assertEquals("Zed", name(dialog).getText().toString());
		// An empty name is saved as Anonymous.
		name(dialog).setText("");
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Sam 900;Ann 800;Bob 700;Zed 650;Anonymous 600;", scores(2));

		dialog = play(1, 1000);
		name(dialog).setText("Kim");
		// The positive button both saves and posts, here to the easy board.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Kim 1000;", scores(1));
		posted("YOUR_SCORENINJA_APP_ID_EASY", 1000);
	}

	@Test
	public void aScoreNotInTheTopTenIsOnlyPosted() {
		// Ten scores of 1000 at difficulty 4, so a tie with the tenth is not placed.
		for (int i = 0; i < 10; i++)
			store("Top", 1000, 4);
		AlertDialog dialog = play(4, 1000);
		assertEquals("1000 - not placed locally", shadowOf(dialog).getTitle());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		// On an unplaced score the negative button saves nothing and shows no board.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// The positive button only posts: the table keeps ten rows and gains no Anonymous.
		press(play(4, 1000), AlertDialog.BUTTON_POSITIVE);
		posted("YOUR_SCORENINJA_APP_ID_EXTREME", 1000);
		assertEquals(10, scores(4).split(";").length);
		assertFalse(scores(4).contains("Anonymous"));
	}

	@Test
	public void aResultUnder500ShowsNoDialog() {
		// RESULT_CANCELED and RESULT_OK are 0 and -1, and 499 is under the cutoff, so none opens a
		// dialog.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK, 499 })
			assertNull(play(3, result));
	}

	@Test
	public void theDialogComesBackAfterRecreationAndPostsToTheSameBoard() {
		play(3, 800);
		// Recreation rebuilds the activity, and idling the looper lets the restored dialog show
		// again.
		controller.recreate();
		select = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("800 - 1st place locally", shadowOf(dialog).getTitle());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// No name was ever stored, so the empty default saves as Anonymous.
		assertEquals("Anonymous 800;", scores(3));
		posted("YOUR_SCORENINJA_APP_ID_HARD", 800);
	}
}
