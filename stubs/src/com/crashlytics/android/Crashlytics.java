package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which is not served by any registry. It keeps
 * the members the app calls and writes breadcrumbs and caught exceptions to the log.
 */
public class Crashlytics implements Fabric.Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }
}
