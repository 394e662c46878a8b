package com.lorranix.android.xml;

import org.simpleframework.xml.Root;

/**
 * A menu item's icon.
 */
@Root(name = "icon", strict = false)
public class IconImage extends Image {
}
