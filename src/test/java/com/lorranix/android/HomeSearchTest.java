/*
 * Tests the address search from the search bar and its stored history, which is read back from a
 * new home screen. It also tests the GPS searches started from the button, the tiles and the
 * fly-out items, checking each one's search type, page size and SERVER_PARAMS. The last two tests
 * turn GPS off or clear the location and check the alerts. searchFor types into the bar and
 * returns the intent it started, and suggestions joins the field's adapter items so the whole
 * history compares as one string.
 */
package com.lorranix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.ProjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address search from the search bar and its history, and the GPS searches with their GPS-off and no-fix alerts. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest extends HomeTestSupport {

    private static AutoCompleteTextView field(HomeScreen9 home) {
        return home.findViewById(R.id.addressField);
    }

    /** Searches for the text from the search bar and returns the intent that sends. */
    private Intent searchFor(HomeScreen9 home, String text) {
        searchFrom(home, text);
        return nextIntent(home);
    }

    /**
     * Joins the items with " | ", so one item is just its own text and a single assertEquals
     * covers the whole history.
     */
    private static String suggestions(HomeScreen9 home) {
        ListAdapter adapter = field(home).getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.append(i > 0 ? " | " : "").append(adapter.getItem(i));
        }
        return all.toString();
    }

    @Test
    public void addressSearchOpensTheResultsAndIsSuggestedNextTime() {
        HomeScreen9 home = home();

        Intent results = searchFor(home, "1624 S Glenwood Ave, Springfield");
        assertAction("AddressValidateAndSearch", results);
        // An address search uses search type 2 with ten results per page.
        assertEquals(2, results.getIntExtra("searchtype", -1));
        assertEquals(10, results.getIntExtra("resultsPerPage", 0));
        assertEquals("1624 S Glenwood Ave, Springfield",
                SearchProvider.getInstance().getSearchParams().get("address"));
        assertEquals("FOR_SALE", SearchProvider.getInstance().getApplication());

        // The history is checked on a new screen, so it must have been stored rather than held by
        // the old one.
        HomeScreen9 next = home();
        AutoCompleteTextView field = field(next);
        assertEquals("1624 S Glenwood Ave, Springfield", suggestions(next));
        long now = SystemClock.uptimeMillis();
        // A touch on the field must open the history popup without any typing.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(field.isPopupShowing());
    }

    @Test
    public void historyKeepsTheLatestAddressesOnceEach() {
        HomeScreen9 home = home();
        // MAX_USER_INPUT_COUNT + 1 distinct addresses, so the oldest one, "1 Main St", must fall
        // off.
        for (int i = 1; i <= HomeActivity.MAX_USER_INPUT_COUNT + 1; i++) {
            searchFor(home, i + " Main St");
        }
        // "10 MAIN ST" differs from "10 Main St" only in case and is submitted through the
        // keyboard's search action; it moves to the top and replaces the older entry.
        field(home).setText("10 MAIN ST");
        field(home).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        nextIntent(home);

        ListAdapter history = field(home()).getAdapter();
        assertEquals(HomeActivity.MAX_USER_INPUT_COUNT, history.getCount());
        assertEquals("10 MAIN ST", history.getItem(0));
        // The assertion that item 1 is "26 Main St" assumes a limit of 25: "10 MAIN ST" first,
        // then 26 to 11 and 9 to 2, with 1 and the old "10 Main St" gone.
        assertEquals("26 Main St", history.getItem(1));
        assertEquals("2 Main St", history.getItem(HomeActivity.MAX_USER_INPUT_COUNT - 1));
    }

    @Test
    public void emptySearchFieldSearchesNearTheUser() {
        Intent results = searchFor(home(), "");

        assertAction("AddressValidateAndSearch", results);
        assertEquals(0, results.getIntExtra("searchtype", -1));
        // An empty search runs a type 0 search near the user and adds nothing to the history.
        assertNull(ProjectUtil.readPrefStringParam(app, ProjectUtil.USER_INPUT_DATA));
    }

    @Test
    public void gpsButtonAndMenuItemsSearchNearTheUser() {
        HomeScreen9 home = home();

        home.findViewById(R.id.GPSLocator).performClick();
        Intent button = nextIntent(home);
        assertAction("AddressValidateAndSearch", button);
        assertEquals(0, button.getIntExtra("searchtype", -1));
        assertEquals(10, button.getIntExtra("resultsPerPage", 0));

        home.findViewById(R.id.r1c1).performClick();
        assertEquals(0, nextIntent(home).getIntExtra("searchtype", -1));
        // The tile sets only the application, while Hot Picks below adds a descending price sort.
        assertEquals("application=FOR_SALE", DataProvider.SERVER_PARAMS);

        chooseFlyOut(home, "Hot Picks");
        assertEquals(0, nextIntent(home).getIntExtra("searchtype", -1));
        assertEquals("application=FOR_SALE&sort=PRICE_DESCENDING", DataProvider.SERVER_PARAMS);

        chooseFlyOut(home, "Rentals Near Me");
        Intent rentals = nextIntent(home);
        assertEquals(15, rentals.getIntExtra("searchtype", -1));
        // Rentals use type 15 with resultsPerPage -1, and running that search returns a "for rent
        // near" summary.
        assertEquals(-1, rentals.getIntExtra("resultsPerPage", 0));
        PlaceResults found = new PlaceResults();
        SearchProvider.getInstance().search(15, 0, found, 10);
        assertTrue(found.getSummaryText(), found.getSummaryText().contains("for rent near"));

        home.findViewById(R.id.r1c3).performClick();
        Intent map = nextIntent(home);
        assertEquals("com.lorranix.android.mapper.SearchMapper", map.getComponent().getClassName());
        // The map tile starts the mapper with search type 1.
        assertEquals(1, map.getIntExtra("searchtype", -1));
    }

    @Test
    public void gpsSearchWithTheGpsOffAsksToSwitchItOn() {
        HomeScreen9 home = home();
        // GPS is turned off after the start, so the prompt comes from the tile press, not from
        // startup.
        disableGps();

        home.findViewById(R.id.r1c1).performClick();
        press(alert("Your GPS seems to be disabled, do you want to enable it?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsSearchesWithoutAFixSayTheLocationIsUnknown() {
        HomeScreen9 home = home();
        // With the location cleared, each of the three GPS entry points must show the no-fix alert
        // and start nothing.
        clearLocation();
        String noFix = app.getString(R.string.gps_error_text);

        home.findViewById(R.id.r1c1).performClick();
        press(alert(noFix), DialogInterface.BUTTON_NEUTRAL);
        home.findViewById(R.id.r1c3).performClick();
        press(alert(noFix), DialogInterface.BUTTON_NEUTRAL);
        chooseFlyOut(home, "Rentals Near Me");
        press(alert(noFix), DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
