package com.lorranix.android.data;

/**
 * The refine settings of a search screen; the home screens only hold a reference of this type.
 */
public class RefineSettings {
}
