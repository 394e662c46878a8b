/*
 * Holds a menu's items in document order and picks out those of one segment. Callers set the type
 * and the reorganize flag after parsing. Because these two fields are transient and unannotated,
 * they are neither read from XML nor kept through Java serialization.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of menu items; menuType 1 marks a menu that holds groups.
 */
@Root(name = "menu", strict = false)
public class Menu implements Serializable {
    @ElementList(entry = "menuItem", inline = true, required = false)
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Restored objects come back with 0 here and false for the flag below.
     */
    private transient int menuType;
    private transient boolean reorganizeDone;

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public boolean isReorganizeDone() {
        return reorganizeDone;
    }

    public void setReorganizeDone(boolean reorganizeDone) {
        this.reorganizeDone = reorganizeDone;
    }

    /** The items of one segment: "1" is the home grid, "2" the fly-out. */
    public List<MenuItem> getMenuItemsBySegment(String segment) {
        // Builds a fresh list on each call, keeping document order: items with segments "1", "2",
        // "1", asked for "1", give the first and third items. Items without a segment never match.
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (MenuItem item : menuItems) {
            if (segment.equals(item.getSegment())) {
                items.add(item);
            }
        }
        return items;
    }
}
