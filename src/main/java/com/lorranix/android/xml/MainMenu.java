package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The app's menu. A menu read from the server is virgin until a home screen has been built from it.
 */
@Root(name = "mainMenu", strict = false)
public class MainMenu {
    @Element(name = "menu", required = false)
    private Menu menu;
    private boolean virgin = true;

    public Menu getMenu() {
        return menu;
    }

    public boolean isVirgin() {
        return virgin;
    }

    public void setVirgin(boolean virgin) {
        this.virgin = virgin;
    }
}
