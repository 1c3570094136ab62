/*
 * Wraps a SQLite database with three tables. One keeps top scores per difficulty, one a single
 * last-entered player name, and one name-value option rows, of which only sound is read. open must
 * be called before any other method, and close releases the helper. enterHighScore ties the tables
 * together: it stores the score, replaces the saved name, then trims that difficulty to its best
 * ten. minScore and getPosition rely on that trim when a caller decides whether and where a new
 * score fits.
 */
package au.com.norlenex.fuel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbAdaptor {

    public static final String KEY_NAME = "name";
    public static final String KEY_SCORE = "score";
    public static final String KEY_DIFFICULTY = "difficulty";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_ROWID = "_id";
    /**
     * Same column name as KEY_NAME; in the options table it holds the option's name.
     */
    public static final String KEY_ONAME = "name";
    public static final String KEY_OVALUE = "value";
    
    private static final String TAG = "DbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Rows kept per difficulty by cleanUpScores, and the count at which minScore starts to report
     * a real minimum.
     */
    private static final int MAX_SCORES = 10;
    
    /**
     * Table names
     */
    private static final String DATABASE_HIGHSCORES = "milkhighscore";
    private static final String DATABASE_NAMETABLE = "milklastname";
    private static final String DATABASE_OPTIONSTABLE = "milkoptions";

    private static final String DATABASE_NAME = "milkdata";
    /**
     * Raising this makes DatabaseHelper.onUpgrade run on databases created with an older value.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String CREATE_HIGHSCRORES =
    			"create table " + DATABASE_HIGHSCORES + " (" +
    			KEY_ROWID + " integer primary key autoincrement, " +
                KEY_NAME + " text not null, " +
                KEY_SCORE + " integer not null, " +
                KEY_LEVEL + " integer not null, " +
                KEY_DIFFICULTY + " integer not null" +
                ");";
    
    private static final String CREATE_LASTNAME =
    			"create table " + DATABASE_NAMETABLE + " (" +
    			KEY_ROWID + " integer primary key autoincrement, " +
                KEY_NAME + " text not null" +
                ");";
    
    private static final String CREATE_OPTIONS =
    			"create table " + DATABASE_OPTIONSTABLE + " (" +
    			KEY_ROWID + " integer primary key autoincrement, " +
                KEY_ONAME + " String not null, " +
                KEY_OVALUE + " integer not null" +
                ");";                
    
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when no database file exists yet, and creates all three tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(CREATE_HIGHSCRORES);
            db.execSQL(CREATE_LASTNAME);
            db.execSQL(CREATE_OPTIONS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion);
            // Only the step from version 1 is handled. It adds just the options table and leaves
            // the score and name tables and their rows as they are.
            if(oldVersion == 1)
            	db.execSQL(CREATE_OPTIONS);
            
            
        }
    }    
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public DbAdaptor(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public DbAdaptor open() throws SQLException {
        // A new helper is made on every open. getWritableDatabase creates or upgrades the file as
        // needed and throws if it cannot.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes through the helper, so mDb must not be used again until open is called.
        mDbHelper.close();
    }

    
    /**
     * Returns the new row id, or -1 if the insert failed. The saved name is replaced in the same
     * call. The trim runs after the insert, so a score below all ten stored for that difficulty is
     * inserted and then deleted again, while the returned id still refers to it.
     */
    public long enterHighScore(String name, int score, int difficulty, int level)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_SCORE, score);
        initialValues.put(KEY_DIFFICULTY, difficulty);
        initialValues.put(KEY_LEVEL, level);

        long res = mDb.insert(DATABASE_HIGHSCORES, null, initialValues);
        
	    mDb.delete(DATABASE_NAMETABLE, null, null);     //lastname table only has 1 row so delete then insert
	    initialValues = new ContentValues();
	    initialValues.put(KEY_NAME, name);
	            
	    mDb.insert(DATABASE_NAMETABLE, null, initialValues);

        
        cleanUpScores(difficulty);
        
        return res;
    }   
    
    public boolean deleteScore(long rowId) {
    	// True when a row with that id existed and was removed.
    	return mDb.delete(DATABASE_HIGHSCORES, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public String getLastName()
    {
    	// Returns an empty string when no name is saved. Otherwise it returns the first row's
    	// name; enterHighScore leaves just one row.
    	String name = "";
    	Cursor c = mDb.query(DATABASE_NAMETABLE, new String[]{KEY_NAME}, null, null, null, null, null);
	    if(c.getCount() != 0)
	    {
	        c.moveToFirst();
	        name = c.getString(0);
	    }
	    c.close();
	    return name;
    }
    
    //returns all scores for particular difficulty, desc order for scorecard
    public Cursor fetchHighScores(int difficulty) {
    	// The caller owns the cursor and must close it. Rows of one difficulty come highest score
    	// first, with id, name, score and level.
    	return mDb.query(DATABASE_HIGHSCORES, new String[] {KEY_ROWID, KEY_NAME,KEY_SCORE, KEY_LEVEL}, KEY_DIFFICULTY + "=" + difficulty, null, null, null, KEY_SCORE + " DESC");
    }

    public int minScore(int difficulty)
    {
    	// Returns 0 while the difficulty has fewer than MAX_SCORES rows, so any score qualifies;
    	// once full, it returns the lowest stored score. With 7 rows the result is 0; with 10 rows
    	// whose lowest is 120 it is 120.
    	int m = 0;
	    Cursor c = mDb.query(DATABASE_HIGHSCORES, new String[] {KEY_ROWID}, KEY_DIFFICULTY + "=" + difficulty, null, null, null, null);  
	    if(c.getCount() < MAX_SCORES)
	    {
	        c.close();
	    }
	    else
	    {
		    c.close();
		    c = mDb.query(DATABASE_HIGHSCORES, new String[] {KEY_SCORE}, KEY_DIFFICULTY + "=" + difficulty, null, null, null, KEY_SCORE + " ASC");  
		    
		    c.moveToFirst();
		    m = c.getInt(0);
		    c.close();
	    }
	    return m;
    }    
    
    public int getPosition(int score, int difficulty)
    {
        //count scores above here greater than
    	
        Cursor c = mDb.query(DATABASE_HIGHSCORES, new String[] {KEY_ROWID}, KEY_DIFFICULTY + "=" + difficulty + " AND " + KEY_SCORE + ">" + score, null, null, null, null);
        // Counts rows strictly higher, plus one, so ties share the better place. With 500, 400 and
        // 400 stored, a score of 400 gives 2, 450 gives 2 and 600 gives 1.
        int pos = c.getCount() + 1;
        c.close();
        return pos;
    }
    
    
    public int cleanUpScores(int difficulty)
    {
    	// Deletes rows of this difficulty that are not among its ten highest, leaves other
    	// difficulties untouched, and returns the number removed. Ties at tenth place are decided
    	// by SQLite's row order for equal scores.
    	return mDb.delete(DATABASE_HIGHSCORES, KEY_ROWID + " NOT IN (SELECT " + KEY_ROWID + " FROM " + DATABASE_HIGHSCORES + " WHERE " + KEY_DIFFICULTY + "=" + difficulty + " order by " + KEY_SCORE + " desc limit " + MAX_SCORES + ") AND " + KEY_DIFFICULTY + "=" + difficulty, null);
    }
    
    public OptionsSet getOptions()
    {
    	
    	// Starting from a new OptionsSet means options missing from the table keep whatever it
    	// starts with. For the sound row, value 1 means on and any other value off.
    	OptionsSet os = new OptionsSet();
    	
        Cursor c = mDb.query(DATABASE_OPTIONSTABLE, new String[]{KEY_ONAME, KEY_OVALUE}, null, null, null, null, null);
	    if(c.getCount() != 0)
	    {
	    	// A fresh cursor sits before the first row, so moveToNext visits every row.
	    	while(c.moveToNext())
	    	{
		        String name = c.getString(0);
		        if("sound".equals(name))
		        {
		        	os.setSound(c.getInt(1) == 1);
		        }
	    	}	        
	    }
	    c.close();
	    return os;
    }
    
    public void saveOptions(OptionsSet os)
    {
    	
	    // Clears the table and writes a single sound row, 1 for on and 0 for off, which getOptions
	    // reads back.
	    mDb.delete(DATABASE_OPTIONSTABLE, null, null);     //options table is cleared then rewritten
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_ONAME, "sound");
	    initialValues.put(KEY_OVALUE, os.isSound() ? 1 : 0);      
	    mDb.insert(DATABASE_OPTIONSTABLE, null, initialValues);     
    	
    }
    
}
