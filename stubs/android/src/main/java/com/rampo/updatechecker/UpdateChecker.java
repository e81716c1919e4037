package com.rampo.updatechecker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the UpdateChecker library (app-store version check): the store's version is the
 * system property updatechecker.store.version, and without it the store holds the installed
 * version. start() checks for the last checker built and answers on the main thread.
 */
public class UpdateChecker {
    private static UpdateChecker sLast;

    private final Activity mActivity;
    private final UpdateCheckerResult mResult;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        mActivity = activity;
        mResult = result;
        sLast = this;
    }

    public static void start() {
        final UpdateChecker checker = sLast;
        String installed;
        try {
            installed = checker.mActivity.getPackageManager()
                    .getPackageInfo(checker.mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        final String installedVersion = installed == null ? "" : installed;
        final String storeVersion = System.getProperty("updatechecker.store.version", installedVersion);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (compare(storeVersion, installedVersion) > 0) {
                    checker.mResult.foundUpdateAndShowIt(storeVersion);
                } else {
                    checker.mResult.returnUpToDate(installedVersion);
                }
            }
        });
    }

    /** Compares dotted versions numerically, part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Long.compare(part(as, i), part(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** The leading digits of the i-th part, or 0. */
    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
