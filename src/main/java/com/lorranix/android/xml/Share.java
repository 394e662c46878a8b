package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A text to share and the link it points to.
 */
@Root(name = "share", strict = false)
public class Share {
    @Element(name = "message", required = false)
    private String message;
    @Element(name = "url", required = false)
    private String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
