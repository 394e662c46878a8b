package com.lorranix.android.results;

import com.lorranix.android.AppActivity;

/**
 * Base of the screens that show the results of a search.
 */
public abstract class ResultsActivity extends AppActivity {
}
