package com.lorranix.android.results;

/**
 * Marks a screen that shows search results on a map.
 */
public interface ISearchResultsMap {
}
