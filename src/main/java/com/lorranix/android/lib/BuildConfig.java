package com.lorranix.android.lib;

/**
 * Build settings of the app.
 */
public final class BuildConfig {
    /** Starts the crash-reporting kit at launch (ProjectUtil.initCrashLytics). */
    public static final boolean enableCrashlytics = true;

    private BuildConfig() {
    }
}
