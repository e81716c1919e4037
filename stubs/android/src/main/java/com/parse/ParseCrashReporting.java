package com.parse;

import android.content.Context;

/**
 * Stand-in for the Parse SDK's crash reporting: reports nothing.
 */
public class ParseCrashReporting {
    public static void enable(Context context) {
    }
}
