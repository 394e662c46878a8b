package com.lorranix.android.mapper;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.PlaceResults;

/**
 * Map of a result set. The screen that starts it hands over the results and the brand first.
 */
public class SearchMapper {
    private static PlaceResults resultSet;
    private static BrandingInformation brandConfig;

    public static void setResultSet(PlaceResults results) {
        resultSet = results;
    }

    public static void setBrandConfig(BrandingInformation brand) {
        brandConfig = brand;
    }
}
