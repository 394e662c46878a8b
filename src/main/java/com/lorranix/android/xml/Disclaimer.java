/*
 * Holds a listing provider's disclaimer text and logo image, plus two display flags read from
 * attributes.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The listing provider's disclaimer and logo.
 */
@Root(name = "disclaimer", strict = false)
public class Disclaimer {
    @Element(name = "text", required = false)
    private String text;
    /**
     * The logo is a plain Image, so its link comes from getImageURL.
     */
    @Element(name = "logo", required = false)
    private Image logo;
    /**
     * A missing attribute leaves its flag false, so both behaviours are off unless the server
     * sends true.
     */
    @Attribute(name = "logoInSearchResult", required = false)
    private boolean logoInSearchResult;
    @Attribute(name = "showListerInBigPhoto", required = false)
    private boolean showListerInBigPhoto;

    public String getText() {
        return text;
    }

    public Image getLogo() {
        return logo;
    }

    public boolean isLogoInSearchResult() {
        return logoInSearchResult;
    }

    public boolean isShowListerInBigPhoto() {
        return showListerInBigPhoto;
    }
}
