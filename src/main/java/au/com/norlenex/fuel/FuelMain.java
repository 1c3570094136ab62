/*
 * Hosts the game view full screen. onCreate reads the tutorial flag and difficulty from the
 * intent, loads the saved sound option through DbAdaptor, and hands all three to a new FuelCore,
 * which becomes the content view. A bright-screen wake lock is held between onResume and onPause,
 * and the options menu offers pause and quit.
 */
package au.com.norlenex.fuel;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class FuelMain extends Activity {

    FuelCore core;
    PowerManager.WakeLock mWakeLock;

    // always return true when app goes full screen
    protected boolean isFullscreenOpaque() {
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // we don't want the app to have a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set the flags to make this window go fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // tell android that we want volume to be in media mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT keeps the display fully lit while the lock is held. ON_AFTER_RELEASE keeps
        // it on a little longer after release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "Fuel");
        
        
        
		
        // Defaults when the intent carries no extras. Tutorial turns on only when its extra equals
        // 1.
        boolean tutorial = false;
        int diff = 1;
        //get passed vars
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	if(extras.getInt("au.com.norlenex.fuel.tutorial", 0) == 1)
        		tutorial = true;
        	diff = extras.getInt("au.com.norlenex.fuel.difficulty", 1);
        }
        
        // The database is open only long enough to read the options, and is closed before the view
        // is built.
        DbAdaptor db = new DbAdaptor(this);
        db.open();
		OptionsSet os = db.getOptions();
		db.close();		

	    core = new FuelCore(this, tutorial);
	    core.setDifficulty(diff);
	    core.setSound(os.isSound());
	    setContentView(core);
    }
    

	protected void onResume()
	{
		super.onResume();
		mWakeLock.acquire();
	}
	
	protected void onPause()
	{
		super.onPause();
		// isHeld guards the release, since releasing a wake lock that is not held throws.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are what onOptionsItemSelected switches on.
        menu.add(0, 0, 0, "Pause");
        menu.add(0, 1, 0, "Quit");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            case 0:
                core.togglepause();
                handled = true;
                break;
            case 1:
                finish();
                handled = true;
                break;
        }
        
        // Returning false for any other id leaves the item to the framework.
        return handled;
    }    
 
    protected void onDestroy()
    {
    	super.onDestroy();
		// Same guard as in onPause, since onPause may already have released the lock.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
    }
    
}
