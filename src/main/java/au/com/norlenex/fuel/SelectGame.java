/*
 * Difficulty-choice activity that launches FuelMain with difficulty 1 to 4 and reuses that number
 * as the request code, so each result can be matched to the level played. A result code of 500 or
 * more is read as the finished game's score. That score is ranked against the local database, and
 * a dialog then offers to store it under an entered name and to post it online through
 * scoreNinjaAdapter. The fields mName, mPlace, mDifficulty, mScore and mMode carry this state from
 * onActivityResult to onCreateDialog and through the saved-instance bundle, while the adapter is
 * rebuilt from mDifficulty on restore.
 */
package au.com.norlenex.fuel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.scoreninja.adapter.ScoreNinjaAdapter;

public class SelectGame extends Activity {

	DbAdaptor mdb; 
	
	private String mName, mPlace;
	private int mDifficulty;
	private int		mScore;
	private int mMode;
	
	/**
	 * Set per difficulty in onActivityResult or onRestoreInstanceState. It stays null until then,
	 * and a difficulty outside 1 to 4 leaves it unset.
	 */
	private ScoreNinjaAdapter scoreNinjaAdapter;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	    super.onSaveInstanceState(outState);
	    outState.putString("mName", mName);
	    outState.putString("mPlace", mPlace);
	    outState.putInt("mDifficulty", mDifficulty);
	    outState.putInt("mScore", mScore);
	    outState.putInt("mMode", mMode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

	    super.onRestoreInstanceState(savedInstanceState);
	    mName = savedInstanceState.getString("mName");
	    mPlace = savedInstanceState.getString("mPlace");
	    mDifficulty = savedInstanceState.getInt("mDifficulty");
	    mScore = savedInstanceState.getInt("mScore");
	    mMode = savedInstanceState.getInt("mMode");	
		// The adapter is not kept in the bundle, so it is recreated here from the restored
		// difficulty, with each level using its own id and secret pair.
		if (mDifficulty == 1)
		{
			scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_EASY", "YOUR_SCORENINJA_SECRET_EASY");
		}
		else if (mDifficulty == 2)
		{
			scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_MEDIUM", "YOUR_SCORENINJA_SECRET_MEDIUM");
		}
		else if (mDifficulty == 3)
		{
			scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_HARD", "YOUR_SCORENINJA_SECRET_HARD");
		}
		else if (mDifficulty == 4)
		{
			scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_EXTREME", "YOUR_SCORENINJA_SECRET_EXTREME");
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);         
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		mdb = new DbAdaptor(this);
		setContentView(R.layout.gameselect);
		
		// Difficulty buttons
        ImageButton easyButton = findViewById(R.id.neweasygame);
        easyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        /* Create a new Intent to Start new Activity */  
				Intent myIntent=new Intent();  
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.FuelMain");
				// The difficulty travels twice, as an extra and as the request code, and
				// onActivityResult reads only the request code.
				myIntent.putExtra("au.com.norlenex.fuel.difficulty", 1);
				startActivityForResult(myIntent,1);
			}
		});
        ImageButton mediumButton = findViewById(R.id.newmediumgame);
        mediumButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        /* Create a new Intent to Start new Activity */  
				Intent myIntent=new Intent();  
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.FuelMain");
				myIntent.putExtra("au.com.norlenex.fuel.difficulty", 2);
				startActivityForResult(myIntent,2);
			}
		});
        ImageButton hardButton = findViewById(R.id.newhardgame);
        hardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        /* Create a new Intent to Start new Activity */  
				Intent myIntent=new Intent();  
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.FuelMain");
				myIntent.putExtra("au.com.norlenex.fuel.difficulty", 3);
				startActivityForResult(myIntent,3);
			}
		});
        ImageButton extremeButton = findViewById(R.id.newextremegame);
        extremeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        /* Create a new Intent to Start new Activity */  
				Intent myIntent=new Intent();  
				myIntent.setClassName("au.com.norlenex.fuel", "au.com.norlenex.fuel.FuelMain");
				myIntent.putExtra("au.com.norlenex.fuel.difficulty", 4);
				startActivityForResult(myIntent,4);
			}
		});
		
		// back button
		ImageButton backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {		        
				// Closing this activity returns to whichever screen started it.
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {

	    super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode,
	                                int resultCode,
	                                Intent intent) {
	    // Only request codes 1 to 4, the difficulty levels, are handled. A result of 500 or more
	    // counts as a score, and anything lower is ignored.
	    if ((requestCode > 0) && (requestCode < 5))
	    {
	    	if (resultCode >= 500)
	    	{
	            mdb.open();
	    		// place stays 0 unless the score is strictly above the lowest stored score for
	    		// this level. For example, a lowest score of 800 and a score of 800 give place 0
	    		// and therefore mode 0.
	    		int lowest = mdb.minScore(requestCode);
	    		int place = 0;
	    		if (lowest < resultCode)
	    		{
	    			// score beats the lowest stored local score
	    			place = mdb.getPosition(resultCode, requestCode);
	    		}
        		// The last stored name is fetched so it can prefill the entry field in the dialog.
        		mName = mdb.getLastName();
	           mdb.close();
	           // Mode 0 picks the not-placed dialog and mode 1 picks the placed dialog with local
	           // saving.
	           mMode = 0;
	           if (place > 0)
	           {
	        	   mMode = 1;
	        	   String postfix = "th";
	        	   // Places 1, 2 and 3 get "st", "nd" and "rd", and every other place keeps "th".
	        	   // For example, place 2 gives "2nd" and place 4 gives "4th".
	        	   switch(place)
	        	   {
	        	   case 1: postfix = "st";
	        	   			break;
	        	   case 2: postfix = "nd";
	 						break;
	        	   case 3: postfix = "rd";
	        	   			break;
	        	   }
	        	   mPlace = "" + place + postfix;
	           }
	           
	           // The result code itself is the score and the request code is the difficulty, and
	           // both are kept for the dialog's title and its database write.
	           mScore = resultCode;
	           mDifficulty = requestCode;
	   		   if (requestCode == 1)
	   		   {
	   			   scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_EASY", "YOUR_SCORENINJA_SECRET_EASY");
	   		   }
	   		   else if (requestCode == 2)
	   		   {
	   			   scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_MEDIUM", "YOUR_SCORENINJA_SECRET_MEDIUM");
	   		   }
	   		   else if (requestCode == 3)
	   		   {
	   			   scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_HARD", "YOUR_SCORENINJA_SECRET_HARD");
	   		   } 
	   		   else if (requestCode == 4)
	   		   {
	   			   scoreNinjaAdapter = new ScoreNinjaAdapter(this, "YOUR_SCORENINJA_APP_ID_EXTREME", "YOUR_SCORENINJA_SECRET_EXTREME");
	   		   } 
	           // Removing dialog 2 first makes onCreateDialog rebuild it with the new score, title
	           // and mode instead of reusing the earlier one.
	           removeDialog(2);
	       	  showDialog(2);
	    	}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = LayoutInflater.from(this);           
		// The view is final so that both click handlers can read whatever name the user typed
		// after the dialog opened.
		final View textEntryView = factory.inflate(R.layout.highscoreentry, null);
		EditText nameEdit = textEntryView.findViewById(R.id.username_edit);                
		nameEdit.setText("" + mName);

		if (mMode == 0)
		{
			return new AlertDialog.Builder(this)

			.setIcon(android.R.drawable.btn_star_big_off)    
			.setView(textEntryView)
			.setTitle(mScore + " - not placed locally")                        			
			.setPositiveButton("Post Online", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// This check is needed because the adapter is only created for difficulties 1
					// to 4.
					if (scoreNinjaAdapter != null)
					{
						// In this branch the score is only handed to the online adapter, and
						// nothing is written to the local database.
						scoreNinjaAdapter.show(mScore);       
					}
				}
			})
        	.setNegativeButton("Cancel", null)                                        			        
			.create();
		}
		else {
			return new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.btn_star_big_off)       			
			.setView(textEntryView)
			.setTitle(mScore + " - " + mPlace + " place locally")                        			
			.setPositiveButton("Post Online", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {


                    /* Store the score locally under the entered name, then post it */
	        		EditText name_edit = textEntryView.findViewById(R.id.username_edit);
	        		// An empty field is replaced with "Anonymous" before the score is stored.
	        		mName = name_edit.getText().toString();
	        		mdb.open();
	        		if ((mName != null) && (!"".equals(mName)) )
	        		{
	        		}
	        		else
	        		{
	        			mName = "Anonymous";
	        		}
	        		// The database is opened just for this write and closed straight after it, and
	        		// the online post follows the local store.
	        		mdb.enterHighScore(mName, mScore, mDifficulty,1);          
	        		mdb.close();
	        		scoreNinjaAdapter.show(mScore);  
				}
			})
			.setNegativeButton("Local Only", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {


                    /* Store the score locally under the entered name */
	        		EditText name_edit = textEntryView.findViewById(R.id.username_edit);
	        		// Local Only stores the score the same way as Post Online but posts nothing
	        		// online.
	        		mName = name_edit.getText().toString();
	        		mdb.open();
	        		if ((mName != null) && (!"".equals(mName)) )
	        		{
	        		}
	        		else
	        		{
	        			mName = "Anonymous";
	        		}
	        		mdb.enterHighScore(mName, mScore, mDifficulty,1);          
	        		mdb.close();
				}
			})
			.create();        
		}
	}       
}
