package com.lorranix.android.results;

import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.PlaceResults;

/**
 * Photo view of a result set. The screen that starts it hands over the results and the brand
 * first.
 */
public class PhotoView extends AppActivity {
    private static PlaceResults resultSet;
    private static BrandingInformation brandConfig;

    public static void setResultSet(PlaceResults results) {
        resultSet = results;
    }

    public static void setBrandConfig(BrandingInformation brand) {
        brandConfig = brand;
    }
}
