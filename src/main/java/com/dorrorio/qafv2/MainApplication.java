/*
 * Does application-wide setup when the process starts. It stores the application context in a
 * static field for getAppContext and enables Parse crash reporting and the local datastore before
 * initializing Parse. isNetwork uses the stored context to report whether an active network is
 * connected, and onTerminate unregisters the network monitor.
 */
package com.dorrorio.qafv2;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrorio.qafv2.controller.NetworkMornitor;
import com.parse.Parse;
import com.parse.ParseCrashReporting;

public class MainApplication extends Application {
	
	public static final String TAG = "MainApplication";
	
	private static Context context;
	
	@Override
	public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext returns null only before this onCreate runs.
        context = getApplicationContext();
	    
		// Crash reporting and the local datastore are enabled before Parse.initialize, which is
		// the order Parse requires.
		ParseCrashReporting.enable(this);
		Parse.enableLocalDatastore(this);
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }
	
	public static Context getAppContext(){
		return MainApplication.context;
	}
	
	public static boolean isNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// With no active network, the result is false.
		if (activeNetwork != null) {
			return activeNetwork.isConnected();
		} else {
			return false;
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		NetworkMornitor.getInstance(this).unregister();
	}
}
