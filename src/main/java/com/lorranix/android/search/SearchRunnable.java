package com.lorranix.android.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * A server call made off the UI thread: doSearch runs on a background thread, then doneLoading on
 * the UI thread. Type 1 shows a progress dialog with the message while it runs; other types run
 * silently. One instance can be started again once it has finished.
 */
public abstract class SearchRunnable {
    private static final String TAG = "SearchRunnable";
    private static final int TYPE_PROGRESS_DIALOG = 1;
    private static final String DEFAULT_MESSAGE = "Loading...";
    private static int activeServerCalls = 0;

    /** True while any type 1 runnable runs. */
    public static volatile boolean isServerCallActive = false;

    private final Activity activity;
    private final int type;
    private final String message;
    private final boolean cancelable;
    private volatile boolean running = false;
    private ProgressDialog dialog;

    public SearchRunnable(Activity activity) {
        this(activity, TYPE_PROGRESS_DIALOG);
    }

    public SearchRunnable(Activity activity, int type) {
        this(activity, type, DEFAULT_MESSAGE);
    }

    public SearchRunnable(Activity activity, int type, String message) {
        this(activity, type, message, true);
    }

    public SearchRunnable(Activity activity, int type, String message, boolean cancelable) {
        this.activity = activity;
        this.type = type;
        this.message = message;
        this.cancelable = cancelable;
    }

    /** Runs on a background thread. */
    protected abstract void doSearch();

    /** Runs on the UI thread after doSearch, unless the activity is finishing or destroyed. */
    protected abstract void doneLoading();

    public boolean isRunning() {
        return running;
    }

    /** Starts the call; does nothing while it is already running. */
    public void go() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        if (type == TYPE_PROGRESS_DIALOG) {
            serverCallStarted();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doSearch();
                } catch (Exception e) {
                    Log.e(TAG, "search failed", e);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                    }
                });
            }
        }, TAG).start();
    }

    private void showDialog() {
        if (running && !isActivityGone()) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(cancelable);
            dialog.show();
        }
    }

    private void finishLoading() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "progress dialog already detached", e);
            }
            dialog = null;
        }
        if (type == TYPE_PROGRESS_DIALOG) {
            serverCallEnded();
        }
        running = false;
        if (!isActivityGone()) {
            doneLoading();
        }
    }

    private boolean isActivityGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    private static synchronized void serverCallStarted() {
        activeServerCalls++;
        isServerCallActive = true;
    }

    private static synchronized void serverCallEnded() {
        if (activeServerCalls > 0) {
            activeServerCalls--;
        }
        isServerCallActive = activeServerCalls > 0;
    }
}
