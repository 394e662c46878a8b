/*
 * Holds one brand as Simple XML reads it from a brinfo element: identity, contact, colour strings,
 * two sized images and contact info. Every value is optional, so a missing element leaves its
 * field null, or 0 for the level. HomeBrandInfo subclasses it and Property carries it inside
 * listings, so a change to a field reaches both.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A brand as the server sends it: codes, names, contact, colours as #RRGGBB strings and images.
 */
@Root(name = "brinfo", strict = false)
public class BrandingInfo {
    @Element(name = "brandCode", required = false)
    private String brandCode;
    @Element(name = "brandName", required = false)
    private String brandName;
    @Element(name = "displayName", required = false)
    private String displayName;
    /**
     * Parsed as an int. A missing element leaves 0, which cannot be told apart from a sent zero.
     */
    @Element(name = "brandLevel", required = false)
    private int brandLevel;
    /**
     * Kept as text, so leading zeros or any formatting the server sends survive.
     */
    @Element(name = "brandNumber", required = false)
    private String brandNumber;
    @Element(name = "email", required = false)
    private String email;
    /**
     * Colours stay strings here, and nothing in this class parses them into colour values.
     */
    @Element(name = "headerColor", required = false)
    private String headerColor;
    @Element(name = "headerTextColor", required = false)
    private String headerTextColor;
    @Element(name = "backgroundColor", required = false)
    private String backgroundColor;
    @Element(name = "backgroundColor2", required = false)
    private String backgroundColor2;
    @Element(name = "highlightedColor", required = false)
    private String highlightedColor;
    @Element(name = "splashBackgroundColor", required = false)
    private String splashBackgroundColor;
    /**
     * Both images use BrandInfoImage, so each carries its own height and width for a sized URL.
     */
    @Element(name = "masterImage", required = false)
    private BrandInfoImage masterImage;
    @Element(name = "image", required = false)
    private BrandInfoImage image;
    /**
     * The brand's contact, with name, phone, e-mail and agent photo.
     */
    @Element(name = "contactInfo", required = false)
    private ContactInfo contactInfo;

    public String getBrandCode() {
        return brandCode;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getBrandLevel() {
        return brandLevel;
    }

    public String getBrandNumber() {
        return brandNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColor2() {
        return backgroundColor2;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public BrandInfoImage getMasterImage() {
        return masterImage;
    }

    public BrandInfoImage getImage() {
        return image;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }
}
