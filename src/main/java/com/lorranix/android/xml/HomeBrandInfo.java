package com.lorranix.android.xml;

import org.simpleframework.xml.Root;

/**
 * The brand of the home screen, as the login answer carries it.
 */
@Root(name = "brinfo", strict = false)
public class HomeBrandInfo extends BrandingInfo {
}
