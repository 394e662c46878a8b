package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.AppTestSupport;
import com.lorranix.android.HomeActivity;
import com.lorranix.android.lib.R;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the results screens: a search typed on the home screen, the rows of a list, the bottom
 * sheets and menus of the result screens.
 */
public abstract class ResultsTestSupport extends AppTestSupport {

    /** Logs in, types the address into the home screen's search bar and taps search. */
    protected HomeActivity searchOnHome(String address) {
        HomeActivity home = launchHome(true);
        ((EditText) home.findViewById(R.id.addressField)).setText(address);
        home.findViewById(R.id.search).performClick();
        return home;
    }

    /** Opens the results screen the intent asks for and waits until its search has answered. */
    protected SearchResults openResults(Intent intent) {
        SearchResults results = start(intent);
        waitFor("the search to answer", () -> results.findViewById(R.id.ResultList) != null || alertShown());
        return results;
    }

    /** The results screen of an address search typed on the home screen. */
    protected SearchResults searchFor(String address) {
        return openResults(nextIntent(searchOnHome(address)));
    }

    /** The results screen of the home screen's location button, searching around the GPS fix. */
    protected SearchResults searchAroundHere() {
        HomeActivity home = launchHome(true);
        home.findViewById(R.id.GPSLocator).performClick();
        return openResults(nextIntent(home));
    }

    /** True once an alert other than a progress dialog is up. */
    protected boolean alertShown() {
        return latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog);
    }

    /** Taps a dialog's button and lets the screen react. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at position, drawn by the list's adapter. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row at position, as a finger on the list would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** The options of the bottom sheet last shown (sort, share, contact). */
    protected ListView sheetOptions() {
        waitFor("a bottom sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.contactOptions);
    }

    /** Taps the option of the last bottom sheet whose text is label. */
    protected void pickOption(String label) {
        ListView options = sheetOptions();
        ListAdapter adapter = options.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, options);
            TextView tv = v.findViewById(R.id.textView1);
            if (tv != null && label.equals(tv.getText().toString())) {
                options.performItemClick(v, i, i);
                return;
            }
        }
        fail("no option " + label);
    }

    /** Taps the menu item titled title, from the menu the screen builds. */
    protected static void pickMenu(Activity screen, String title) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                screen.onOptionsItemSelected(item);
                return;
            }
        }
        fail("no menu item " + title);
    }
}
