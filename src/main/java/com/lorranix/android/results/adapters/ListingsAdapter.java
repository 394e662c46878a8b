/*
 * Gives a list the row count and row objects from the places of one AbstractPlace, using each
 * row's position as its id. Subclasses build the row views with the layout id passed in and the
 * AQuery helper.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.model.AbstractPlace;

/**
 * Base of the adapters that show the places held by a result set or a building, one row each.
 */
public abstract class ListingsAdapter extends BaseAdapter {

    protected AbstractPlace mResults;
    protected Activity mResultsUI;
    protected int LIST_ITEMS_ID;
    protected AQuery listAQ;

    public ListingsAdapter(AbstractPlace results, BrandingInformation brand, Activity resultsUI, int itemsID) {
        mResults = results;
        mResultsUI = resultsUI;
        LIST_ITEMS_ID = itemsID;
        // AQuery is only built when there is an activity to bind it to. A null activity leaves
        // listAQ null until a subclass sets it, as PropertyListAdapter does.
        if (resultsUI != null) {
            listAQ = new AQuery(resultsUI);
        }
    }

    @Override
    public int getCount() {
        return mResults.placeCount();
    }

    @Override
    public Object getItem(int position) {
        return mResults.getPlace(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
