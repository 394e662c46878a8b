/*
 * Holds one refine filter as Simple XML reads it: the server parameter and label as attributes,
 * and its values as repeated option children. The outer class and Option are both Serializable, so
 * a filter and its options can go through Java serialization together.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One refine filter: the server parameter it sets and the values it offers, the first being the default.
 */
@Root(name = "refineOptions", strict = false)
public class RefineOptions implements Serializable {
    @Attribute(name = "parameter", required = false)
    private String serverParameter;
    @Attribute(name = "label", required = false)
    private String label;
    /**
     * Options keep document order, so the one the server lists first stays first.
     */
    @ElementList(entry = "option", inline = true, required = false)
    private List<RefineOptions.Option> options = new ArrayList<RefineOptions.Option>();

    public String getServerParameter() {
        return serverParameter;
    }

    public String getLabel() {
        return label;
    }

    public List<RefineOptions.Option> getOptions() {
        return options;
    }

    /** One value a refine filter offers. */
    @Root(name = "option", strict = false)
    public static class Option implements Serializable {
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

        /**
         * Returns the label, so anything that shows an object through toString, such as a list
         * adapter, shows the option's label. A missing label yields null.
         */
        @Override
        public String toString() {
            return label;
        }
    }
}
