/*
 * Reads one saved listing: its name and applicationType from attributes, and the listing, its
 * image and its notification settings from child elements, any of which may be absent and then
 * stays null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A listing the user saved, under the name given.
 */
@Root(name = "savedProperty", strict = false)
public class SavedProperty {
    @Attribute(name = "name", required = false)
    private String name;
    @Attribute(name = "applicationType", required = false)
    private String applicationType;
    /**
     * The full listing is nested as a property element, so the same Property mapping used for
     * search results reads it.
     */
    @Element(name = "property", required = false)
    private Property prop;
    @Element(name = "image", required = false)
    private Image image;
    @Element(name = "notificationSettings", required = false)
    private NotificationSettings notificationSettings;

    public String getName() {
        return name;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public Property getProp() {
        return prop;
    }

    public Image getImage() {
        return image;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }
}
