package com.lorranix.android.search;

import java.util.HashMap;
import java.util.Map;

/**
 * What the advanced search screen keeps between visits, and what it last handed to the results.
 */
public class AdvancedSearch {
    /** The values the screen keeps between visits, by field. */
    static final Map<String, String> retainedValues = new HashMap<String, String>();
    /** The values of the last hand-off to the results screen. */
    static final Map<String, String> intentValues = new HashMap<String, String>();

    public static void cleanRetainedValues() {
        retainedValues.clear();
    }

    public static void cleanBeforeCallingIntent() {
        intentValues.clear();
    }
}
