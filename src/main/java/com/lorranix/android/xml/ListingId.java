/*
 * Holds a listing id's label and value from attributes, both null when absent. DisplayAttributes
 * reads it from a lowercase listingid element.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A listing's id with its label, such as "MLS #".
 */
@Root(name = "listingId", strict = false)
public class ListingId {
    @Attribute(name = "label", required = false)
    private String label;
    @Attribute(name = "value", required = false)
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
