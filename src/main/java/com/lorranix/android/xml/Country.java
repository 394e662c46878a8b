/*
 * Holds a country code and name as attributes, with its city names as repeated city children,
 * parsed by Simple XML.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A country with the cities the search offers there.
 */
@Root(name = "country", strict = false)
public class Country {
    /**
     * Matched ignoring case by AgentOfficeRefines.getCountryByCode.
     */
    @Attribute(name = "code", required = false)
    private String code;
    @Attribute(name = "name", required = false)
    private String name;
    /**
     * Each city is plain text. The list stays empty when the country has none.
     */
    @ElementList(entry = "city", inline = true, required = false)
    private List<String> cityList = new ArrayList<String>();

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<String> getCityList() {
        return cityList;
    }
}
