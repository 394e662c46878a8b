/*
 * Wraps a listing's badges as repeated indicator children. Property uses it for both its short and
 * long badge lists.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing's badges.
 */
@Root(name = "indicators", strict = false)
public class Indicators {
    @ElementList(entry = "indicator", inline = true, required = false)
    private List<Indicator> indicators = new ArrayList<Indicator>();

    public List<Indicator> getIndicators() {
        return indicators;
    }
}
