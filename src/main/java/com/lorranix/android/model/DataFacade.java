package com.lorranix.android.model;

import com.lorranix.android.data.SearchProvider;

/**
 * The data object that places fetch their missing data through (needsData, forwardFill).
 */
public class DataFacade {
    private static SearchProvider dataObj;

    public static void setDataObj(SearchProvider provider) {
        dataObj = provider;
    }

    public static SearchProvider getDataObj() {
        return dataObj;
    }
}
