/*
 * Runs at process start: it keeps the application context in a static field, enables Parse crash
 * reporting and the local datastore, and then initialises Parse. Its static helpers give other
 * code that context and report whether a connected network is active.
 */
package com.dorrorio.two;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrorio.two.controller.NetworkMornitor;
import com.parse.Parse;
import com.parse.ParseCrashReporting;

public class MainApplication extends Application {

    public final static String TAG = "MainApplication";
    private static Context context;


    @Override
    public void onCreate() {
        super.onCreate();

        //Get app level context
        context = getApplicationContext();

        // Enable Crash Reporting
        ParseCrashReporting.enable(this);

        // Enable Local Datastore.
        Parse.enableLocalDatastore(this);

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                "YOUR_PARSE_CLIENT_KEY");
    }


    public static Context getAppContext() {
        return MainApplication.context;
    }

    /**
     * Returns false when no network is active; it depends on onCreate having stored the context
     * first.
     */
    public static boolean isNetwork() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters the network monitor when the process is told to terminate.
        NetworkMornitor.getInstance(this).unregister();
    }
}
