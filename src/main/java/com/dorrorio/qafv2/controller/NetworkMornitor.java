/*
 * Keeps one process-wide connectivity listener. getInstance builds it with the application context
 * on the first call. register() subscribes the receiver once and re-reads the online state.
 * unregister() removes it, and each connectivity broadcast refreshes mIsNetwork.
 */
package com.dorrorio.qafv2.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dorrorio.qafv2.MainApplication;

/**
 * Listens to connectivity changes while registered. One instance per process, kept with the
 * application context.
 */
public class NetworkMornitor {
    public static final String TAG = "NetworkMornitor";

    private static NetworkMornitor mNetworkMornitor;
    private Context mContext;
    private boolean mIsRegistered = false;
    /**
     * The last value from MainApplication.isNetwork(), set by register() and by each broadcast.
     */
    private boolean mIsNetwork = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsNetwork = MainApplication.isNetwork();
            Log.d(TAG, "network: " + mIsNetwork);
        }
    };

    private NetworkMornitor(Context context) {
        // register and unregister must use the same context, and the application context keeps the
        // singleton from holding the activity that called first.
        mContext = context.getApplicationContext();
    }

    public static NetworkMornitor getInstance(Context context) {
        if (mNetworkMornitor == null) {
            mNetworkMornitor = new NetworkMornitor(context);
        }
        return mNetworkMornitor;
    }

    /**
     * Starts listening, once, and returns whether the device is online now.
     */
    public boolean register() {
        if (!mIsRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mIsRegistered = true;
        }
        // Re-read on every call, even when already registered, so the returned value is current.
        mIsNetwork = MainApplication.isNetwork();
        return mIsNetwork;
    }

    /**
     * Stops listening. Does nothing when not registered.
     */
    public void unregister() {
        // Android rejects unregistering a receiver that is not registered, so the flag guards this
        // call too.
        if (mIsRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mIsRegistered = false;
        }
    }
}
