/*
 * Pairs a label with the lister text, both read from attributes of a courtesy element by Simple
 * XML and left null when absent.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Whose listing it is, with its label.
 */
@Root(name = "courtesy", strict = false)
public class Courtesy {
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
