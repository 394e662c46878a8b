package com.lorranix.android.results;

/**
 * Marks a screen that shows the details of one result.
 */
public interface IResultDetail {
}
