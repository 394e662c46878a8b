/*
 * Shows the loaded units of one building through the parent adapter's row views. It adds one
 * centred row at the end when the building has more units than a page and not all of them are
 * loaded. Two view types keep recycled unit rows and that extra row apart. The constructor passes
 * no activity, so the activity and AQuery helper are taken from the list's own context on the
 * first getView.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Location;

/**
 * The units of one building for PropertyList. While units remain to be loaded, a last row offers
 * the next page.
 */
public class PropertyListAdapter extends SAUnitListingsAdapter {

    private static final int PAGE_SIZE = 10;
    private static final int TYPE_UNIT = 0;
    private static final int TYPE_NEXT_PAGE = 1;

    private final BrandingInformation brand;

    public PropertyListAdapter(Location location, BrandingInformation brand) {
        super(location, brand, null, R.layout.location_item_v2);
        this.brand = brand;
    }

    /**
     * True when the row after the loaded units loads the next page, as PropertyList.onItemClick
     * expects.
     */
    private boolean hasNextPageRow() {
        // Example: a total of 25 with 10 loaded gives a next-page row; 25 of 25 loaded, or any
        // total of 10 or less, gives none.
        int total = mResults.getTotalPlaces();
        return total > PAGE_SIZE && mResults.placeCount() < total;
    }

    @Override
    public int getCount() {
        // When present, the extra row sits at position placeCount, just past the last unit.
        return mResults.placeCount() + (hasNextPageRow() ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two types getItemViewType returns, so a TextView row is never passed to
        // the unit row code as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mResults.placeCount() ? TYPE_UNIT : TYPE_NEXT_PAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This runs until an activity is found; a context that is not an Activity leaves both
        // fields unchanged.
        if (mResultsUI == null && parent.getContext() instanceof Activity) {
            mResultsUI = (Activity) parent.getContext();
            listAQ = new AQuery(mResultsUI);
        }
        if (getItemViewType(position) == TYPE_NEXT_PAGE) {
            return getNextPageView(convertView, parent);
        }
        return super.getView(position, convertView, parent);
    }

    private View getNextPageView(View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(parent.getContext());
            // This is 16 density-independent pixels, so at density 2.0 each side gets 32 pixels.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER);
            // Colours are set only when the row is created, since a recycled row already has them.
            if (brand != null) {
                row.setBackgroundColor(brand.getHeaderColor());
                row.setTextColor(brand.getHeaderTextColor());
            }
        }
        // The text is set on every call so a recycled row shows the current counts, e.g. "Show
        // more units (10 of 25)".
        row.setText("Show more units (" + mResults.placeCount() + " of " + mResults.getTotalPlaces() + ")");
        return row;
    }
}
