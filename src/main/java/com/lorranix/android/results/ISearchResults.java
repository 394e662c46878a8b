package com.lorranix.android.results;

/**
 * Marks a screen that shows the results of a search.
 */
public interface ISearchResults {
}
