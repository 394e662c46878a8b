package com.lorranix.android.search;

import android.os.Bundle;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.fav.SavePropertyActivity;
import com.lorranix.android.model.Property;

/**
 * Save screen for a listing picked outside a result set, such as a unit of a building. The screen
 * that starts it hands over the listing and the suggested name through setSaveName, and its brand
 * in ActivityCommon._savedBrand.
 */
public class SaveSearch extends SavePropertyActivity {

    private static String saveName;
    private static Property saveProperty;

    public static void setSaveName(String name, Property property) {
        saveName = name;
        saveProperty = property;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (saveProperty != null) {
            place = saveProperty;
            BrandingInformation brand = ActivityCommon._savedBrand != null ? ActivityCommon._savedBrand : saveProperty.getBrand();
            if (brandCode == null && brand != null) {
                brandCode = brand.getBrandCode();
            }
        }
        saveNameStr = saveName;
        if (place == null) {
            finish();
        }
    }
}
