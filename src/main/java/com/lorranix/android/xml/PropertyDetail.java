/*
 * Wraps a listing's details element. It exposes only the disclaimer, null when absent, and
 * strict=false skips anything else inside.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A listing's details.
 */
@Root(name = "details", strict = false)
public class PropertyDetail {
    @Element(name = "disclaimer", required = false)
    private Disclaimer disclaimer;

    public Disclaimer getDisclaimer() {
        return disclaimer;
    }
}
