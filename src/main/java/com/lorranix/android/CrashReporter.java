/*
 * Stores a text report of an uncaught exception in preferences, then passes the exception to the
 * handler that was installed before. The report holds the thread name, the network state and the
 * stack trace. Static helpers send breadcrumb messages to Crashlytics and the Android log, and
 * turn a Throwable into its printed stack trace.
 */
package com.lorranix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.lorranix.android.util.ProjectUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the report of an uncaught exception (stack trace and network state) in the "CRASHREPORT"
 * preference, which the home screen offers to send at the next start, then hands the exception on
 * to the previous handler. Also the app's breadcrumb log for Crashlytics.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReporter";
    private static final String CRASH_REPORT_PARAM = "CRASHREPORT";

    private final Thread.UncaughtExceptionHandler previous;
    private final ConnectivityManager cm;
    private final Context context;

    public CrashReporter(Thread.UncaughtExceptionHandler previous, ConnectivityManager cm, Context context) {
        this.previous = previous;
        this.cm = cm;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Building and storing the report sits inside a catch-all, so a failure there is only
        // logged and the previous handler still gets the exception.
        try {
            StringBuilder report = new StringBuilder();
            report.append("Thread: ").append(thread != null ? thread.getName() : "").append('\n');
            report.append("Network: ").append(getNetworkState()).append('\n');
            report.append(getStackTrace(e));
            ProjectUtil.updatePrefStringParam(context, CRASH_REPORT_PARAM, report.toString());
        } catch (Throwable t) {
            android.util.Log.e(TAG, "could not store the crash report", t);
        }
        // With no previous handler, nothing more is done once the report is stored.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    private String getNetworkState() {
        // A missing ConnectivityManager or no active network both report "not connected".
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "not connected";
        }
        return info.getTypeName() != null ? "connected (" + info.getTypeName() + ")" : "connected";
    }

    public static void logCrashLyticsLog(String msg) {
        Crashlytics.log(msg);
    }

    public static void Log(String msg) {
        Crashlytics.log(msg);
        // String.valueOf makes a null message log as "null" instead of throwing.
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static String getStackTrace(Throwable t) {
        // A null throwable gives empty text, so the report is still written.
        if (t == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        t.printStackTrace(writer);
        // Flushing before reading the StringWriter makes sure every printed line is in the result.
        writer.flush();
        return out.toString();
    }
}
