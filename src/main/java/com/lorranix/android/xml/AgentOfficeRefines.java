/*
 * Holds one search tab's title, its countries and its refine filters as parsed by Simple XML, and
 * finds a country by its code.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one tab of the office and agent search: its title, countries and filters.
 */
@Root(name = "agentOfficeRefines", strict = false)
public class AgentOfficeRefines {
    @Attribute(name = "title", required = false)
    private String title;
    /**
     * Entries sit directly under the tab element, and the list stays empty if none arrive.
     */
    @ElementList(entry = "country", inline = true, required = false)
    private List<Country> countryList = new ArrayList<Country>();
    @ElementList(entry = "refineOptions", inline = true, required = false)
    private List<RefineOptions> refineOptionsList = new ArrayList<RefineOptions>();

    public String getTitle() {
        return title;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public List<RefineOptions> getRefineOptionsList() {
        return refineOptionsList;
    }

    /**
     * Scans the countries in document order and returns the first whose code matches ignoring
     * case, so "us" finds "US". Returns null when none matches or when code is null.
     */
    public Country getCountryByCode(String code) {
        for (Country country : countryList) {
            if (country.getCode().equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }
}
