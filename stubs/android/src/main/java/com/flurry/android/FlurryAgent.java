package com.flurry.android;

/**
 * Stand-in for the Flurry analytics SDK: counts nothing anywhere.
 */
public class FlurryAgent {
    public static void onPageView() {
    }
}
