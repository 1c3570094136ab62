package au.com.norlenex.fuel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * Options screen: one button that turns sound on or off. The option is saved at once, and FuelMain
 * reads it when a game starts.
 */
public class Options extends Activity {

	DbAdaptor mdb; 
	
	private OptionsSet mOptions;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);         
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.options);

		// mdb is opened and closed around each use rather than held open.
		mdb = new DbAdaptor(this);
		mdb.open();
		mOptions = mdb.getOptions();
		mdb.close();

		final ImageButton soundButton = findViewById(R.id.sound);
		showSound(soundButton);
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mOptions.setSound(!mOptions.isSound());
				mdb.open();
				mdb.saveOptions(mOptions);
				mdb.close();
				showSound(soundButton);
			}
		});
	}

	private void showSound(ImageButton soundButton)
	{
		soundButton.setImageResource(mOptions.isSound() ? R.drawable.soundon : R.drawable.soundoff);
	}
}
