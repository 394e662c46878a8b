package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One button of an ActionDialog: its label, what it does (UPDATE, BROWSER, WEB_VIEW) and its URL.
 */
@Root(name = "button", strict = false)
public class ButtonAction {
    @Attribute(name = "text", required = false)
    private String text;
    @Attribute(name = "type", required = false)
    private String type;
    @Attribute(name = "url", required = false)
    private String url;

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
