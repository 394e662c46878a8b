package com.lorranix.android;

import android.app.Activity;

/**
 * Base of the app's screens, so the shared helpers (ProjectUtil and others) can take any of them.
 */
public class AppActivity extends Activity {
}
