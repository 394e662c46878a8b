/*
 * Reads the refineOptions entries of a refineSettings element into a list and ignores unknown
 * content; the list starts empty, so with no entries the getter returns that empty list.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The refine filters a menu item opens with.
 */
@Root(name = "refineSettings", strict = false)
public class RefineSettings implements Serializable {
    @ElementList(entry = "refineOptions", inline = true, required = false)
    private List<RefineOptions> refineOptionsList = new ArrayList<RefineOptions>();

    public List<RefineOptions> getRefineOptionsList() {
        return refineOptionsList;
    }
}
