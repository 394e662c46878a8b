/*
 * Splits the saved-data element into two lists, listings from savedProperty entries and searches
 * from savedSearch entries, each empty when none appear.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved listings and searches.
 */
@Root(name = "savedData", strict = false)
public class SavedData {
    /**
     * Inline, so entries of both kinds sit side by side under the root without wrappers.
     */
    @ElementList(entry = "savedProperty", inline = true, required = false)
    private List<SavedProperty> propertiesList = new ArrayList<SavedProperty>();
    @ElementList(entry = "savedSearch", inline = true, required = false)
    private List<SavedSearch> searchList = new ArrayList<SavedSearch>();

    public List<SavedProperty> getPropertiesList() {
        return propertiesList;
    }

    public List<SavedSearch> getSearchList() {
        return searchList;
    }
}
