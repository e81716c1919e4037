package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse SDK: keeps the application context and keys, talks to no server.
 * May be called any number of times, from any thread.
 */
public class Parse {
    private static Context sContext;
    private static String sApplicationId;
    private static String sClientKey;

    public static synchronized void initialize(Context context, String applicationId, String clientKey) {
        sContext = context.getApplicationContext();
        sApplicationId = applicationId;
        sClientKey = clientKey;
    }

    /** Nothing is stored locally. */
    public static void enableLocalDatastore(Context context) {
    }

    static synchronized Context getApplicationContext() {
        return sContext;
    }
}
