/*
 * Reads one saved search: its name and applicationType from attributes, and its summary,
 * searchInfo text and notification settings from child elements; missing parts stay null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A search the user saved, under the name given.
 */
@Root(name = "savedSearch", strict = false)
public class SavedSearch {
    @Attribute(name = "name", required = false)
    private String name;
    @Attribute(name = "applicationType", required = false)
    private String applicationType;
    /**
     * Summary and searchInfo are kept as plain strings, the same shape Response uses for a live
     * search, with no parsing here.
     */
    @Element(name = "summary", required = false)
    private String summary;
    @Element(name = "searchInfo", required = false)
    private String searchInfo;
    @Element(name = "notificationSettings", required = false)
    private NotificationSettings notificationSettings;

    public String getName() {
        return name;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public String getSummary() {
        return summary;
    }

    public String getSearchInfo() {
        return searchInfo;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }
}
