/*
 * Wraps a server BrandingInfo for the screens. The colour getters parse its colour strings and
 * fall back to fixed defaults, and the other getters pass its values straight through. The header
 * image URL prefers the master image over the plain one. loadHeaderImage downloads the bitmap that
 * getHeaderImage returns afterwards; until then that is null.
 */
package com.lorranix.android.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.ContactInfo;

/**
 * A brand ready for the screens: the server's BrandingInfo with its colours as ints and its header
 * image once loaded.
 */
public class BrandingInformation {
    private final BrandingInfo brinfo;
    private Bitmap headerImage;

    public BrandingInformation(BrandingInfo brinfo) {
        // A null BrandingInfo is replaced by an empty one, so the getters never call through a
        // null reference.
        this.brinfo = brinfo != null ? brinfo : new BrandingInfo();
    }

    public BrandingInfo getBrinfoXmlObject() {
        return brinfo;
    }

    private static int color(String value, int fallback) {
        try {
            // Color.parseColor reads forms such as "#RRGGBB", turning "#FF0000" into 0xFFFF0000. A
            // null value gives the fallback, and a string it rejects throws
            // IllegalArgumentException, which also gives the fallback.
            return value != null ? Color.parseColor(value) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public int getHeaderColor() {
        return color(brinfo.getHeaderColor(), 0xFF0D47A1);
    }

    public int getHeaderTextColor() {
        return color(brinfo.getHeaderTextColor(), Color.WHITE);
    }

    public int getBackgroundColor() {
        return color(brinfo.getBackgroundColor(), Color.WHITE);
    }

    public int getBackgroundColor2() {
        return color(brinfo.getBackgroundColor2(), Color.WHITE);
    }

    public String getBrandCode() {
        return brinfo.getBrandCode();
    }

    public String getBrandName() {
        return brinfo.getBrandName();
    }

    public String getDisplayName() {
        return brinfo.getDisplayName();
    }

    public int getBrandLevel() {
        return brinfo.getBrandLevel();
    }

    public String getBrandNumber() {
        return brinfo.getBrandNumber();
    }

    public String getEmail() {
        return brinfo.getEmail();
    }

    public ContactInfo getContactInfo() {
        return brinfo.getContactInfo();
    }

    /** The master header image, or the plain one when there is no master. */
    public String getHeaderImageUrl() {
        // A master image wins even when a plain image is also present. With neither, the URL is
        // null and no download is tried.
        BrandInfoImage image = brinfo.getMasterImage() != null ? brinfo.getMasterImage() : brinfo.getImage();
        return image != null ? image.getImageURLWithHeightAndWidth() : null;
    }

    public Bitmap getHeaderImage() {
        return headerImage;
    }

    /** Downloads the header image; call it off the UI thread. */
    public void loadHeaderImage() {
        String url = getHeaderImageUrl();
        if (url != null) {
            // A failed download stores null, replacing any image loaded before.
            headerImage = DataProvider.fetchBitmap(url);
        }
    }
}
