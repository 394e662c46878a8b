/*
 * Binds listing rows exactly as SAListingsAdapter does, then rewrites the street line to put the
 * unit in front of it. setLocation lets the same adapter switch to another Location and refresh.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;

/**
 * Displays the unit number in front of the street address
 *
 */
public class SAUnitListingsAdapter extends SAListingsAdapter {

    private static final String TAG = "SAUnitListingsAdapter";


    public SAUnitListingsAdapter(Location location, BrandingInformation brand, Activity resultsUI,int itemsID) {
        super(location, brand, resultsUI,itemsID);
    }

    /**
     * Replacing the results and notifying the list makes every visible row bind again from the new
     * location.
     */
    public void setLocation(Location location) {
        mResults = location;
        notifyDataSetChanged();
    }

    @Override
    protected void populateLayout(int position, View convertView, AQuery aq) {
        // The parent binds the whole row first, so only the street text and its visibility are
        // changed afterwards.
        super.populateLayout(position, convertView, aq);

        TextView street = (TextView) convertView.findViewById(R.id.street);
        AbstractPlace listing = mResults.getPlace(position);
        if (listing != null) {
            String streetStr = listing.getStreet();
            if (streetStr != null) {
                
                String unit = listing.getUnit();
                // Unit "4B" and street "12 Main St" give "Unit 4B, 12 Main St"; no unit gives the
                // street alone.
                street.setText(unit != null ? "Unit " + unit + ", " + streetStr : streetStr);
                street.setVisibility(View.VISIBLE);
            } else {
                // With no street the line is hidden even when a unit exists.
                street.setVisibility(View.GONE);
            }
        }


    }

}
