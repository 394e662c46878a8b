/*
 * Holds one address's parts and coordinates as strings, read from an address XML element in which
 * every child may be missing. It can turn those values into URL query parameters, and implementing
 * Serializable lets it be put in an intent extra.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * An address; it travels in intents.
 */
@Root(name = "address", strict = false)
public class Address implements Serializable {
    @Element(name = "street", required = false)
    private String street;
    @Element(name = "city", required = false)
    private String city;
    @Element(name = "state", required = false)
    private String state;
    @Element(name = "zip", required = false)
    private String zip;
    @Element(name = "lat", required = false)
    private String lat;
    @Element(name = "lon", required = false)
    private String lon;
    @Element(name = "displayAddress", required = false)
    private String displayAddress;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    /** The address as URL query parameters, each value encoded. */
    public String toURLString() {
        StringBuilder sb = new StringBuilder();
        // The key order is fixed, and every key is written even when its value is null.
        String[][] pairs = {{"street", street}, {"city", city}, {"state", state}, {"zip", zip}, {"lat", lat}, {"lon", lon}};
        for (String[] pair : pairs) {
            // The ampersand goes before every pair except the first, so there is no leading or
            // trailing one.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: with only street "1 Main St" set, the result is
            // street=1+Main+St&city=&state=&zip=&lat=&lon=.
            sb.append(pair[0]).append('=').append(pair[1] != null ? URLEncoder.encode(pair[1]) : "");
        }
        return sb.toString();
    }
}
