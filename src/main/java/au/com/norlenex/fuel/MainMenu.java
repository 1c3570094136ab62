/*
 * Title-screen activity that opens full screen and sends each of its four image buttons to another
 * screen. The tutorial button starts FuelMain with difficulty 1 and a tutorial flag, the new-game
 * and options buttons start SelectGame and Options, and the high-scores button shows dialog 1.
 * Building that dialog reads four score lists from the local database, one for each difficulty
 * from 1 to 4, and joins them into one block of text. Four string and int fields are carried
 * across activity recreation through the saved-instance bundle, under keys that match the field
 * names.
 */
package au.com.norlenex.fuel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainMenu extends Activity {

    DbAdaptor mdb; 
    
    private String mName;
	private int mDifficulty;
	private int		mScore;
	private int mMode;
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("mName", mName);
        outState.putInt("mDifficulty", mDifficulty);
        outState.putInt("mScore", mScore);
        outState.putInt("mMode", mMode);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        mName = savedInstanceState.getString("mName");
        mDifficulty = savedInstanceState.getInt("mDifficulty");
        mScore = savedInstanceState.getInt("mScore");
        mMode = savedInstanceState.getInt("mMode");

    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, because the platform rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);         
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.title);
        
        mdb = new DbAdaptor(this);
        
        // Tutorial button
        ImageButton tutButton = findViewById(R.id.tutorial);
        tutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        /* Create a new Intent to Start new Activity */  
				Intent myIntent=new Intent();  
				// The target is named by package and class strings, so renaming FuelMain breaks
				// this launch at run time rather than at compile time.
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.FuelMain");
				// Both extras are ints under package-prefixed keys, and the started activity has
				// to look them up by these exact strings.
				myIntent.putExtra("au.com.norlenex.fuel.difficulty", 1); 
				myIntent.putExtra("au.com.norlenex.fuel.tutorial", 1); 
				startActivityForResult(myIntent,1);
			}
		});        
        
        ImageButton playButton = findViewById(R.id.newgame);
        playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        /* Create a new Intent to Start new Activity */  
				Intent myIntent=new Intent();  
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.SelectGame");
				startActivity(myIntent);
			}
		});        
        ImageButton highScoreButton = findViewById(R.id.highscores);
        highScoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 // showDialog reuses a dialog already created for the same id, so removing it
				 // first makes onCreateDialog run again and reread the current scores each time.
				 MainMenu.this.removeDialog(1);
				 MainMenu.this.showDialog(1);
			}
		});
        ImageButton optionsButton = findViewById(R.id.options);
        optionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent myIntent=new Intent();  
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.Options");
				startActivity(myIntent);
			}
		});        
    }
    
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored and the score dialog is built for any id. A fresh DbAdaptor is opened,
        // fetchHighScores is queried for levels 1, 2, 3 and 4 in turn, each cursor is closed
        // before the next query, and the adaptor is closed at the end.
        LayoutInflater factory = LayoutInflater.from(this);           
                
        DbAdaptor mDbHelper;
        mDbHelper = new DbAdaptor(this);
		mDbHelper.open();
		Cursor c = mDbHelper.fetchHighScores(1);
		StringBuffer highText = new StringBuffer("");
		int count = 1;
		highText.append("Easy\n");
		highText.append("----\n");
		// An empty cursor leaves only the heading and underline for that level. Because count
		// restarts at 1 for each level, ranks are per difficulty, so two rows print as "1) ..."
		// and "2) ...".
		if (c.getCount() != 0)
		{
			while (c.moveToNext())
			{
				highText.append("" + count + ") ");
				// Column 1 is read as text and column 2 as an int, so the query has to keep those
				// column positions.
				highText.append(c.getString(1));
				highText.append(" - ");
				highText.append(c.getInt(2));
				highText.append("\n");
				count++;
			}
		}
		c.close();
		c = mDbHelper.fetchHighScores(2);
		count = 1;
		// The two leading newlines leave a blank gap between one difficulty block and the next.
		highText.append("\n\nMedium\n");
		highText.append("------\n");
		if (c.getCount() != 0)
		{
			while (c.moveToNext())
			{
				highText.append("" + count + ") ");
				highText.append(c.getString(1));
				highText.append(" - ");
				highText.append(c.getInt(2));
				highText.append("\n");
				count++;
			}
		}
		c.close();		
		c = mDbHelper.fetchHighScores(3);
		count = 1;
		highText.append("\n\nHard\n");
		highText.append("----\n");
		if (c.getCount() != 0)
		{
			while (c.moveToNext())
			{
				highText.append("" + count + ") ");
				highText.append(c.getString(1));
				highText.append(" - ");
				highText.append(c.getInt(2));
				highText.append("\n");
				count++;
			}
		}			
		c.close();
		c = mDbHelper.fetchHighScores(4);
		count = 1;
		highText.append("\n\nExtreme\n");
		highText.append("-------\n");
		if (c.getCount() != 0)
		{
			while (c.moveToNext())
			{
				highText.append("" + count + ") ");
				highText.append(c.getString(1));
				highText.append(" - ");
				highText.append(c.getInt(2));
				highText.append("\n");
				count++;
			}
		}	
		c.close();
		mDbHelper.close();		                        
        
        // The view is inflated with no parent because the dialog builder attaches it.
        View instrView = factory.inflate(R.layout.highscores, null); 
        TextView highs = instrView.findViewById(R.id.highs);
        highs.setText(highText);                        
        
        // OK has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_menu_info_details)                                       
            .setView(instrView)
            .setTitle("Highscores")                        
            .setPositiveButton("OK", null)                                                                             
            .create();
    }        
    }
