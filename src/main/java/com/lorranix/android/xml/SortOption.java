package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One way to sort results: the label shown and the value sent.
 */
@Root(name = "sortOption", strict = false)
public class SortOption {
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
