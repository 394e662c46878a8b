package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Whether alerts are on for a saved item.
 */
@Root(name = "notificationSettings", strict = false)
public class NotificationSettings {
    @Attribute(name = "active", required = false)
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
