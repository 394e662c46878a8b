/*
 * Collects the candidate addresses the server returns for an ambiguous one, read by Simple XML
 * from repeated address children.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses that match an ambiguous one.
 */
@Root(name = "addresses", strict = false)
public class Addresses {
    /**
     * Stays empty when no address element arrives.
     */
    @ElementList(entry = "address", inline = true, required = false)
    private List<Address> addressList = new ArrayList<Address>();

    public List<Address> getAddressList() {
        return addressList;
    }
}
