/*
 * Lists the given addresses in the platform's one-line list rows. Each row shows the address's
 * display text or, when that is absent, a line built from its parts. The adapter keeps a reference
 * to the caller's list rather than a copy.
 */
package com.lorranix.android.results.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.android.xml.Address;

import java.util.List;

/**
 * The addresses that match an ambiguous one, one line each, for the user to pick from.
 */
public class MultiAddressAdapter extends BaseAdapter {

    private final List<Address> addresses;

    public MultiAddressAdapter(List<Address> list) {
        addresses = list;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as is and only a new one is inflated; both kinds get their text
        // set below.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Address address = getItem(position);
        String text = address.getDisplayAddress();
        // Without display text the parts are joined, for example street "1 Main St", city "Ely",
        // state "MN", zip "55731" gives "1 Main St, Ely, MN 55731".
        if (text == null) {
            text = address.getStreet() + ", " + address.getCity() + ", " + address.getState() + " " + address.getZip();
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(text);
        return row;
    }
}
