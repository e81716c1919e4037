/*
 * Reads and writes app flags and the Parse installation id in one private SharedPreferences file.
 * Each value has a setter and a getter that share one key. Every getter supplies its own default
 * for a missing key, so a fresh install reads the header tips as shown, the new-notification tip
 * as hidden, both first-time flags as true and the installation as empty. Setters use commit,
 * which writes synchronously on the calling thread before returning.
 */
package com.dorrorio.two.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    /**
     * Every key below lives in this one file, so a new key must not reuse an existing name.
     */
    public static final String PREFERENCE = "Preference";

    public static final String NOTIFICATION_TIP = "notification_tip_header";
    /**
     * The SHOW and HIDE constants are just true and false, named for readability at call sites.
     */
    public static final boolean NOTIFICATION_TIP_SHOW = true;
    public static final boolean NOTIFICATION_TIP_HIDE = false;

    public static final String LOCATION_TIP = "location_tip_header";
    public static final boolean LOCATION_TIP_SHOW = true;
    public static final boolean LOCATION_TIP_HIDE = false;

    /**
     * NotificationReceiver sets this to show on each incoming push, so a tip can flag unseen
     * notifications.
     */
    public static final String NEW_NOTIFICATION_TIP = "new_notification_tip";
    public static final boolean NEW_NOTIFICATION_TIP_SHOW = true;
    public static final boolean NEW_NOTIFICATION_TIP_HIDE = false;

    /**
     * Holds the id ParseUtility falls back to when fetching the installation fails.
     */
    public static final String PARSE_INSTALLATION = "parse_installation";

    /**
     * This key and the next default to true, so a missing key means the action has not happened
     * yet; their setters only ever write false.
     */
    public static final String FIRST_TIME_ENTER_APP = "first_time_enter_app";

    public static final String FIRST_TIME_SUBSCRIBE_CHANNEL = "first_time_subscribe_channel";

    public static void setNotificationTipPreference(Context context, boolean isActive) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(NOTIFICATION_TIP, isActive).commit();
    }

    public static boolean getNotificationTipPreference(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(NOTIFICATION_TIP, NOTIFICATION_TIP_SHOW);
    }

    public static void setLocationTipPreference(Context context, boolean isActive) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(LOCATION_TIP, isActive).commit();
    }

    public static boolean getLocationTipPreference(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(LOCATION_TIP, LOCATION_TIP_SHOW);
    }

    public static void setNewNotificationTipPreference(Context context, boolean isActive) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(NEW_NOTIFICATION_TIP, isActive).commit();
    }

    /**
     * Defaults to hide, unlike the other tips, so nothing is flagged before the first push
     * arrives.
     */
    public static boolean getNewNotificationTipPreference(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(NEW_NOTIFICATION_TIP, NEW_NOTIFICATION_TIP_HIDE);
    }


    public static void setInstallationPreference(Context context, String installation) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putString(PARSE_INSTALLATION, installation).commit();
    }

    /**
     * Returns an empty string when nothing was stored, which ParseUtility treats as no saved id.
     */
    public static String getInstallationPreference(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getString(PARSE_INSTALLATION, "");
    }



    /**
     * One-way switch: no method in this class sets the flag back to true, so only clearing app
     * data restores the first-time state.
     */
    public static void enterApp(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(FIRST_TIME_ENTER_APP, false).commit();
    }

    public static boolean isFirstTimeEnterApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(FIRST_TIME_ENTER_APP, true);
    }

    /**
     * Same one-way pattern as enterApp, here for the channel subscription step.
     */
    public static void subscribeChannel(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        settings.edit().putBoolean(FIRST_TIME_SUBSCRIBE_CHANNEL, false).commit();
    }

    public static boolean isFirstTimeSubscribeChannel(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(FIRST_TIME_SUBSCRIBE_CHANNEL, true);
    }
}
