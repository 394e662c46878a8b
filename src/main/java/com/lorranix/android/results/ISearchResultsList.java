package com.lorranix.android.results;

/**
 * Marks a screen that shows search results as a list.
 */
public interface ISearchResultsList {
}
