package com.lorranix.android.results.enhancedui;

import com.lorranix.android.model.PlaceResults;

/**
 * Holds the results of the last search and the place selected in them, shared by the results
 * screens.
 */
public class CombinedResultScreen {
    public static PlaceResults searchResults;
    public static int currentLocationIndex;
}
