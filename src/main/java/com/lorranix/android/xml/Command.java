package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A button of a Message: its label, what it does (deeplink, exit) and its URL.
 */
@Root(name = "command", strict = false)
public class Command {
    @Attribute(name = "label", required = false)
    private String label;
    @Attribute(name = "action", required = false)
    private String action;
    @Attribute(name = "url", required = false)
    private String url;

    public String getLabel() {
        return label;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
