/*
 * Holds one listing badge read by Simple XML: its type attribute, a message, and an optional price
 * change and open-house schedules.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing badge: NL new listing, PR price change, OH open house, WLL listing provider.
 */
@Root(name = "indicator", strict = false)
public class Indicator {
    @Attribute(name = "type", required = false)
    private String type;
    @Element(name = "message", required = false)
    private String message;
    /**
     * Null when the badge carries no pchange element.
     */
    @Element(name = "pchange", required = false)
    private PriceChange pchange;
    /**
     * Schedule elements sit directly under the indicator. The list stays empty when none arrive.
     */
    @ElementList(entry = "schedule", inline = true, required = false)
    private List<OpenHouseSchedules> schedules = new ArrayList<OpenHouseSchedules>();

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public PriceChange getPchange() {
        return pchange;
    }

    public List<OpenHouseSchedules> getSchedules() {
        return schedules;
    }
}
