/*
 * Holds a price change as three attributes read by Simple XML, all kept as text and null when
 * absent.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A price change: the price before, the percent and the direction ("D" for down).
 */
@Root(name = "pchange", strict = false)
public class PriceChange {
    @Attribute(name = "previousPrice", required = false)
    private String previousPrice;
    /**
     * The percent stays text, so nothing here converts it or checks its sign. The direction is
     * carried in its own attribute.
     */
    @Attribute(name = "percentChange", required = false)
    private String percentChange;
    @Attribute(name = "changeDirection", required = false)
    private String changeDirection;

    public String getPreviousPrice() {
        return previousPrice;
    }

    public String getPercentChange() {
        return percentChange;
    }

    public String getChangeDirection() {
        return changeDirection;
    }
}
