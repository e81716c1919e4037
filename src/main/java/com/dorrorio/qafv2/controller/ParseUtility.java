/*
 * Keeps one process-wide installation record, built on first request from the Parse installation's
 * object id, with the id last saved in preferences as the fallback when Parse yields none.
 */
package com.dorrorio.qafv2.controller;

import android.content.Context;
import android.util.Log;

import com.dorrorio.qafv2.dto.InputInstallationDto;
import com.parse.ParseException;
import com.parse.ParseInstallation;

public class ParseUtility {
    public static final String TAG = "ParseUtility";
    private static InputInstallationDto mInputInstallation;

    /**
     * With a null context nothing is initialized, so the cached record, possibly still null, is
     * returned as is.
     */
    public static InputInstallationDto getInputInstallation(Context context){
        if (context != null && mInputInstallation == null){
            ParseUtility.initialize(context);
        }
        return mInputInstallation;
    }

    public static void initialize(Context context){
        String installation = "";
        // A failed fetch leaves installation empty, which sends the choice below to the stored id.
        try {
            installation = ParseInstallation.getCurrentInstallation().fetch().getObjectId();
        } catch (ParseException e) {
            Log.e(TAG, "initialize", e);
        }

        mInputInstallation = new InputInstallationDto();

        String preference_installation = PreferencesManager.getInstallationPreference(context);
        // A Parse id wins and is saved for next time; otherwise the saved id is used; otherwise
        // the record keeps an empty string.
        if (installation.isEmpty() && !preference_installation.isEmpty()){
            installation = preference_installation;
            mInputInstallation.setInstallation(installation);
            Log.d(TAG, "use pref installation");
        } else if (!installation.isEmpty()){
            PreferencesManager.setInstallationPreference(context, installation);
            mInputInstallation.setInstallation(installation);
            Log.d(TAG, "use parse installation");
        } else {
            mInputInstallation.setInstallation(installation);
            Log.e(TAG, "installation are empty");
        }
    }
}
