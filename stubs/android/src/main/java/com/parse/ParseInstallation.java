package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the Parse SDK's ParseInstallation: this install's id is made once at random and
 * kept in the app's private preferences, so it stays the same across starts.
 */
public class ParseInstallation {
    private static final String PREFERENCES = "com.parse.installation";
    private static final String KEY_OBJECT_ID = "objectId";
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final ParseInstallation sCurrent = new ParseInstallation();

    private String mObjectId;

    public static ParseInstallation getCurrentInstallation() {
        return sCurrent;
    }

    /** Reads (or makes and saves) the id; before Parse.initialize there is no installation. */
    public ParseInstallation fetch() throws ParseException {
        Context context = Parse.getApplicationContext();
        if (context == null) {
            throw new ParseException(-1, "Parse.initialize has not been called");
        }
        synchronized (ParseInstallation.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_OBJECT_ID, null);
            if (id == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
                }
                id = builder.toString();
                preferences.edit().putString(KEY_OBJECT_ID, id).commit();
            }
            mObjectId = id;
        }
        return this;
    }

    public String getObjectId() {
        return mObjectId;
    }
}
