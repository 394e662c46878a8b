/*
 * Holds one listing, or a building with units, as Simple XML reads it from a property element.
 * Scalar facts are attributes, while address, media, figures, badges and brand are child elements.
 * Every value is optional and strict=false skips unknown content, so missing parts come back null,
 * empty, zero or false instead of failing the parse.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing, or a building when it has units, as the server sends it.
 */
@Root(name = "property", strict = false)
public class Property {
    @Attribute(name = "id", required = false)
    private String propId;
    @Attribute(name = "applicationType", required = false)
    private String applicationType;
    /**
     * A missing units attribute leaves 0, the same as a building with no units.
     */
    @Attribute(name = "units", required = false)
    private int unitCount;
    @Attribute(name = "restricted", required = false)
    private boolean restricted;
    /**
     * Latitude and longitude default to 0.0 when absent, which is a real point. These values alone
     * cannot tell a listing without a position from one at 0,0.
     */
    @Attribute(name = "lat", required = false)
    private double latitude;
    @Attribute(name = "lon", required = false)
    private double longitude;
    @Element(name = "street", required = false)
    private String street;
    @Element(name = "unit", required = false)
    private String unit;
    @Element(name = "city", required = false)
    private String city;
    @Element(name = "state", required = false)
    private String state;
    @Element(name = "zip", required = false)
    private String zip;
    /**
     * Price is text and is read separately from the displayPrice in DisplayAttributes.
     */
    @Element(name = "price", required = false)
    private String price;
    @Element(name = "distance", required = false)
    private String distance;
    @Element(name = "description", required = false)
    private String description;
    /**
     * The thumbnail is its own element and is not taken from the images list.
     */
    @Element(name = "thumbnail", required = false)
    private Image thumbnail;
    /**
     * Repeated image children sit directly under property and keep document order. The list is
     * empty when none arrive.
     */
    @ElementList(entry = "image", inline = true, required = false)
    private List<Image> images = new ArrayList<Image>();
    @Element(name = "displayAttributes", required = false)
    private DisplayAttributes displayAttributes;
    @Element(name = "indicators", required = false)
    private Indicators indicators;
    /**
     * Same Indicators type as indicators, filled from a separate longIndicators element.
     */
    @Element(name = "longIndicators", required = false)
    private Indicators longIndicators;
    @Element(name = "courtesy", required = false)
    private Courtesy courtesy;
    @Element(name = "details", required = false)
    private PropertyDetail details;
    /**
     * A full BrandingInfo, so each listing can carry its own brand. Null when absent.
     */
    @Element(name = "brinfo", required = false)
    private BrandingInfo brinfo;

    public String getPropId() {
        return propId;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStreet() {
        return street;
    }

    public String getUnit() {
        return unit;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPrice() {
        return price;
    }

    public String getDistance() {
        return distance;
    }

    public String getDescription() {
        return description;
    }

    public Image getThumbnail() {
        return thumbnail;
    }

    public List<Image> getImages() {
        return images;
    }

    public DisplayAttributes getDisplayAttributes() {
        return displayAttributes;
    }

    public Indicators getIndicators() {
        return indicators;
    }

    public Indicators getLongIndicators() {
        return longIndicators;
    }

    public Courtesy getCourtesy() {
        return courtesy;
    }

    public PropertyDetail getDetails() {
        return details;
    }

    public BrandingInfo getBrinfo() {
        return brinfo;
    }
}
