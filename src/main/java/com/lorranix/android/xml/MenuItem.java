/*
 * Holds one menu entry as Simple XML reads it from child elements, including an optional nested
 * menu. Menu.getMenuItemsBySegment filters entries by their segment text, and setMenu lets callers
 * swap in another submenu after parsing. The class is Serializable, so by the language's rule
 * every non-transient field type it holds must be serializable for that to succeed.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * One menu entry: what it does (its type), where it shows (its segment) and what it carries.
 */
@Root(name = "menuItem", strict = false)
public class MenuItem implements Serializable {
    @Element(name = "name", required = false)
    private String name;
    /**
     * The field is named menuType but reads the type element. It is unrelated to Menu's transient
     * menuType.
     */
    @Element(name = "type", required = false)
    private String menuType;
    @Element(name = "segment", required = false)
    private String segment;
    @Element(name = "dataType", required = false)
    private String dataType;
    @Element(name = "parameters", required = false)
    private String parameters;
    @Element(name = "webView", required = false)
    private String webView;
    /**
     * Read from element text, not from an attribute. A missing element leaves false.
     */
    @Element(name = "authenticate", required = false)
    private boolean authenticate;
    @Element(name = "icon", required = false)
    private IconImage icon;
    @Element(name = "menu", required = false)
    private Menu menu;
    @Element(name = "refineSettings", required = false)
    private RefineSettings refineSettings;

    public String getName() {
        return name;
    }

    public String getMenuType() {
        return menuType;
    }

    public String getSegment() {
        return segment;
    }

    public String getDataType() {
        return dataType;
    }

    public String getParameters() {
        return parameters;
    }

    public String getWebView() {
        return webView;
    }

    public boolean isAuthenticate() {
        return authenticate;
    }

    public IconImage getIcon() {
        return icon;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public RefineSettings getRefineSettings() {
        return refineSettings;
    }
}
