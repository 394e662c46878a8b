/*
 * Decides whether to ask the user for a store rating and shows the dialog that records the answer
 * in the preferences kept by ProjectUtil. isRatingAvailable reads the login count, the never-ask
 * flag and the version last rated. handleRatingProcess stores the rated version or calls
 * ProjectUtil.disableNagging, and later checks read what it stored. Choosing to rate opens this
 * package's store page.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Asks a returning user to rate the app in the store: from the third login on, until the user
 * rates this version or declines for good.
 */
public class RatingAppUtil {
    private static final String TAG = "RatingAppUtil";
    private static final int MIN_LOGIN_COUNT = 3;

    private final Activity activity;

    public RatingAppUtil(Activity activity) {
        this.activity = activity;
    }

    public static boolean isRatingAvailable(Activity activity) {
        // With a minimum of 3, logins 1 and 2 return false; from 3 on the check goes on to the
        // never-ask flag and the version.
        if (getLoginCount(activity) < MIN_LOGIN_COUNT
                || ProjectUtil.readPrefBoolParam(activity, ProjectUtil.PREFDISABLENAG)) {
            return false;
        }
        String ratedVersion = ProjectUtil.readPrefStringParam(activity, ProjectUtil.PREFRATED_VERSION);
        // Rating is offered again after the app version changes: if "1.2" was rated and the app is
        // now "1.3", this returns true.
        return ratedVersion == null || !ratedVersion.equals(ProjectUtil.getAppVersion(activity));
    }

    public static int getLoginCount(Context context) {
        return ProjectUtil.readPrefIntParam(context, ProjectUtil.PREFLOGINCOUNT);
    }

    /** Shows the "Rate this app" dialog: Rate now, Later or No, thanks. */
    public void handleRatingProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The version is stored before the store opens, so the prompt stops for this
                // version even if no store or browser can be opened.
                ProjectUtil.updatePrefStringParam(activity, ProjectUtil.PREFRATED_VERSION,
                        ProjectUtil.getAppVersion(activity));
                openStorePage();
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Later stores nothing, so the next check can offer the dialog again.
                dialog.cancel();
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ProjectUtil.disableNagging(activity);
            }
        });
        builder.create().show();
    }

    /** The store app's page for this app, or the web page when no store app is installed. */
    private void openStorePage() {
        String packageName = activity.getPackageName();
        // The market scheme reaches an installed store app. Without one the web page is tried, and
        // with no browser either, the tap only logs.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no store app", e);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "no browser", e2);
            }
        }
    }
}
