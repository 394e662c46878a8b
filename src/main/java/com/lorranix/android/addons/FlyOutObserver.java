/*
 * Drives the home screen's fly-out drawer by finding its views in the activity by id. The
 * constructor wires the contact row, and buildMenuItems fills the list from the server's menu
 * items. updateFlyoutHeader paints the header from SearchProvider's home brand. Opening and
 * closing only switch the drawer's visibility, and onBackPressed lets the host screen close the
 * drawer before handling back itself. Each step skips views the layout lacks, so a layout may
 * leave out parts of the drawer.
 */
package com.lorranix.android.addons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.HomeActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.MenuItem;

import java.util.List;

/**
 * The home screens' fly-out drawer (R.id.leftDrawerScreen): its brand header, its contact entry
 * and its menu items, and opening and closing it.
 */
public class FlyOutObserver {
    private static final String FLURRY_EVENT = "01-Fly Out Menu";

    private final Activity activity;
    private final SearchProvider server;
    private Location currentLocation;

    public FlyOutObserver(Activity activity, SearchProvider server, Location location) {
        this.activity = activity;
        this.server = server;
        this.currentLocation = location;
        // When the layout has no contact view, no listener is set and onContact can only be
        // reached by calling it directly.
        View contact = activity.findViewById(R.id.flyOutContact);
        if (contact != null) {
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContact(v);
                }
            });
        }
    }

    /** One row per item; a click closes the drawer and runs the item's action on the home screen. */
    public void buildMenuItems(List<MenuItem> items) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.flyOutMenuList);
        if (list == null) {
            return;
        }
        // The list is emptied first, so calling this again replaces the rows instead of adding
        // duplicates. Null items leave the list empty.
        list.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final MenuItem item : items) {
            // The row is inflated against the list for its layout params but not attached; it is
            // added at the end of the loop.
            View row = inflater.inflate(R.layout.flyout_menu_item, list, false);
            TextView name = (TextView) row.findViewById(R.id.flyOutItemName);
            if (name != null) {
                name.setText(item.getName());
            }
            row.setTag(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer closes before logging. The action runs only when the host is a
                    // HomeActivity; on any other activity a click just closes the drawer and logs.
                    // The item's name serves both as the Flurry parameter and as the label given
                    // to HomeActivity.
                    closeMenu(v);
                    FlurryLogger.logFlurryEvent(FLURRY_EVENT, "Menu Items", item.getName());
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).onClickActionWithoutLog(item, item.getName());
                    }
                }
            });
            list.addView(row);
        }
    }

    /** Paints the drawer header in the home brand's colours, with its name and header image. */
    public void updateFlyoutHeader() {
        // With no home brand yet, the header keeps its laid-out look.
        BrandingInformation brand = SearchProvider.getHomeBrand();
        if (brand == null) {
            return;
        }
        View header = activity.findViewById(R.id.flyOutHeader);
        if (header != null) {
            header.setBackgroundColor(brand.getHeaderColor());
        }
        TextView name = (TextView) activity.findViewById(R.id.flyOutHeaderName);
        if (name != null) {
            String displayName = brand.getDisplayName();
            // A null or empty display name falls back to the brand name.
            if (displayName == null || displayName.length() == 0) {
                displayName = brand.getBrandName();
            }
            name.setText(displayName);
            name.setTextColor(brand.getHeaderTextColor());
        }
        ImageView image = (ImageView) activity.findViewById(R.id.flyOutHeaderImage);
        Bitmap headerImage = brand.getHeaderImage();
        // The image view is left unchanged while the brand has no downloaded header image.
        if (image != null && headerImage != null) {
            image.setImageBitmap(headerImage);
        }
    }

    public void openMenu(View v) {
        View drawer = activity.findViewById(R.id.leftDrawerScreen);
        if (drawer != null) {
            drawer.setVisibility(View.VISIBLE);
            // bringToFront makes the drawer draw above its sibling views.
            drawer.bringToFront();
        }
    }

    public void closeMenu(View v) {
        View drawer = activity.findViewById(R.id.leftDrawerScreen);
        if (drawer != null) {
            // GONE rather than INVISIBLE, so the closed drawer takes no space in the layout.
            drawer.setVisibility(View.GONE);
        }
    }

    /** Closes the drawer when it is open; returns whether the back press was used for that. */
    public boolean onBackPressed() {
        View drawer = activity.findViewById(R.id.leftDrawerScreen);
        // Only a VISIBLE drawer counts as open; in any other case back is left to the caller.
        if (drawer != null && drawer.getVisibility() == View.VISIBLE) {
            closeMenu(drawer);
            return true;
        }
        return false;
    }

    public void onContact(View v) {
        BrandingInformation brand = SearchProvider.getHomeBrand();
        if (brand != null) {
            // Without a home brand, the contact tap does nothing.
            ProjectUtil.displayContactDialog(activity, brand, null, "etype=I", "M");
        }
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }
}
