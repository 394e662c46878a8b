/*
 * Holds a listing's figures exactly as the server formats them for display, read by Simple XML
 * from child elements. Numbers such as beds, baths and square feet stay text, so nothing here
 * parses or sums them, and any missing element leaves null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A listing's figures as they are shown.
 */
@Root(name = "displayAttributes", strict = false)
public class DisplayAttributes {
    @Element(name = "displayPrice", required = false)
    private String displayPrice;
    @Element(name = "beds", required = false)
    private String beds;
    @Element(name = "baths", required = false)
    private String baths;
    /**
     * Full and half bath counts arrive beside the total in baths. This class does not relate them.
     */
    @Element(name = "fullbaths", required = false)
    private String fullbaths;
    @Element(name = "halfbaths", required = false)
    private String halfbaths;
    @Element(name = "sqft", required = false)
    private String sqft;
    @Element(name = "acres", required = false)
    private String acres;
    @Element(name = "listingstatus", required = false)
    private String listingstatus;
    /**
     * Matched by the lowercase listingid element name given here. ListingId's own root name is
     * used only when it is the root of a document.
     */
    @Element(name = "listingid", required = false)
    private ListingId listingid;

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getBeds() {
        return beds;
    }

    public String getBaths() {
        return baths;
    }

    public String getFullbaths() {
        return fullbaths;
    }

    public String getHalfbaths() {
        return halfbaths;
    }

    public String getSqft() {
        return sqft;
    }

    public String getAcres() {
        return acres;
    }

    public String getListingstatus() {
        return listingstatus;
    }

    public ListingId getListingid() {
        return listingid;
    }
}
