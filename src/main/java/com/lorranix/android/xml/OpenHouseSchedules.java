/*
 * Holds one open-house slot read by Simple XML, with its type and times as attributes and its
 * remarks as a child element.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One open house: start and end as "yyyy-MM-dd HH:mm", its type ("B" for brokers) and text.
 */
@Root(name = "schedule", strict = false)
public class OpenHouseSchedules {
    @Attribute(name = "type", required = false)
    private String type;
    /**
     * Start and end stay strings. This class neither parses nor orders them.
     */
    @Attribute(name = "startTime", required = false)
    private String startTime;
    @Attribute(name = "endTime", required = false)
    private String endTime;
    /**
     * Sent as its own attribute, apart from the raw start and end times.
     */
    @Attribute(name = "display", required = false)
    private String display;
    @Element(name = "remarks", required = false)
    private String remarks;

    public String getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDisplay() {
        return display;
    }

    public String getRemarks() {
        return remarks;
    }
}
