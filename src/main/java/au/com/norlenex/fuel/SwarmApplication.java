/*
 * Application class whose startup only runs the default onCreate.
 */
package au.com.norlenex.fuel;

import android.app.Application;

public class SwarmApplication extends Application{
			    
    @Override
    public void onCreate() {
        super.onCreate();
    }

 
}
