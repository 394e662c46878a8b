package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * An image the server serves: its URL (which already carries a query, so size parameters are appended with "&") and when it last changed.
 */
@Root(name = "image", strict = false)
public class Image implements Serializable {
    @Attribute(name = "url", required = false)
    private String imageURL;
    @Attribute(name = "lastModified", required = false)
    private String lastModifed;

    public String getImageURL() {
        return imageURL;
    }

    public String getLastModifed() {
        return lastModifed;
    }
}
