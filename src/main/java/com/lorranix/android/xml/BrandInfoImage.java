/*
 * Adds a drawn size to an image and builds its URL with that size appended as query parameters.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A brand's header image with the size it is drawn at.
 */
@Root(name = "image", strict = false)
public class BrandInfoImage extends Image {
    @Attribute(name = "height", required = false)
    private int height;
    @Attribute(name = "width", required = false)
    private int width;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Appends both sizes with "&": height 50 and width 200 give the URL plus
     * "&height=50&width=200". Missing attributes give 0.
     */
    public String getImageURLWithHeightAndWidth() {
        return getImageURL() + "&height=" + height + "&width=" + width;
    }
}
