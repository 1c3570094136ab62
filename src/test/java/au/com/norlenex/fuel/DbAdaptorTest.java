/*
 * Checks DbAdaptor's high-score and options storage against a real SQLite file under Robolectric:
 * trimming to ten scores per difficulty, the rank and cutoff queries, the single remembered last
 * name, and the upgrade of a version-1 database. Each test opens its own adaptor into db, and
 * close() shuts it after the test, so a test that closes db itself must reopen it before it
 * returns.
 */
package au.com.norlenex.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdaptorTest {

	final Context context = RuntimeEnvironment.getApplication();
	DbAdaptor db;

	@After
	public void close() {
		// Runs after every test, so db must be open by then.
		db.close();
	}

	/**
	 * Closes the cursor after reading its size, so a caller can pass a fresh query inline without
	 * leaving it open.
	 */
	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void keepsTheTopTenOfEachDifficultyOnly() {
		db = new DbAdaptor(context).open();
		// A score at difficulty 2 shows that trimming difficulty 1 leaves other difficulties
		// alone: the last check expects it still there.
		db.enterHighScore("Other", 5, 2, 1);
		// Scores 100 to 1200; only the ten highest, 300 to 1200, should remain.
		for (int i = 1; i <= 12; i++)
			db.enterHighScore("P" + i, i * 100, 1, 1);
		Cursor c = db.fetchHighScores(1);
		assertEquals(10, c.getCount());
		// Rows come highest first, so the last row is the lowest kept, with the score in column 2.
		c.moveToLast();
		assertEquals(300, c.getInt(2));
		c.close();
		assertEquals(1, count(db.fetchHighScores(2)));
	}

	@Test
	public void positionCountsStrictlyHigherScoresAndMinScoreIsZeroUnderTen() {
		db = new DbAdaptor(context).open();
		db.enterHighScore("A", 500, 1, 1);
		db.enterHighScore("B", 300, 1, 1);
		db.enterHighScore("C", 300, 1, 1);
		db.enterHighScore("D", 900, 2, 1);
		// The position is one more than the count of strictly higher scores at that difficulty:
		// nothing beats 600, giving 1; only 500 beats 300, giving 2; all three beat 200, giving 4.
		assertEquals(1, db.getPosition(600, 1));
		assertEquals(2, db.getPosition(300, 1));
		assertEquals(4, db.getPosition(200, 1));
		// With fewer than ten scores any score places, so the cutoff is 0; seven more make ten,
		// and the lowest, 300, becomes the cutoff.
		assertEquals(0, db.minScore(1));
		for (int i = 0; i < 7; i++)
			db.enterHighScore("E", 400 + i, 1, 1);
		assertEquals(300, db.minScore(1));
	}

	@Test
	public void lastNameIsTheOneRowOfItsTable() {
		db = new DbAdaptor(context).open();
		assertEquals("", db.getLastName());
		db.enterHighScore("Sam", 700, 1, 1);
		db.enterHighScore("Ann", 600, 3, 1);
		assertEquals("Ann", db.getLastName());
		// The adaptor is closed so the table can be read directly; two entries must leave a single
		// row, and it is reopened for the @After close.
		db.close();
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("milkdata").getPath(), null, 0);
		assertEquals(1, count(raw.rawQuery("select name from milklastname", null)));
		raw.close();
		db.open();
	}

	@Test
	public void versionOneGainsTheOptionsTableAndKeepsItsScores() {
		// The databases folder may not exist yet, so it is made before the old file is built by
		// hand without an options table.
		context.getDatabasePath("milkdata").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("milkdata"), null);
		old.execSQL("create table milkhighscore (_id integer primary key autoincrement, name text not null, "
				+ "score integer not null, level integer not null, difficulty integer not null);");
		old.execSQL("create table milklastname (_id integer primary key autoincrement, name text not null);");
		old.execSQL("insert into milkhighscore (name, score, level, difficulty) values ('Old', 800, 1, 2)");
		// Version 1 makes the adaptor's open run its upgrade.
		old.setVersion(1);
		old.close();

		db = new DbAdaptor(context).open();
		// The old score survives, and a saved option reads back, so the options table now exists.
		assertEquals(1, count(db.fetchHighScores(2)));
		OptionsSet os = db.getOptions();
		os.setSound(false);
		db.saveOptions(os);
		assertFalse(db.getOptions().isSound());
	}
}
