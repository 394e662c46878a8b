/*
 * Runs the results list under Robolectric through the helpers of ResultsTestSupport. Each test
 * types a search on the home screen, opens the intent the home screen fired, and waits until the
 * list or an alert appears. It then checks the rows, the header, or the alert that answered the
 * search. Alerts are read with latestDialog and answered with press, and the screen that follows
 * is checked through the next started intent. The last test rebuilds a detail screen from its
 * intent alone and checks that it comes back on the tapped listing.
 */
package com.lorranix.android.results;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorranix.android.HomeActivity;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results list of a search typed on the home screen, its empty and error answers. */
@RunWith(RobolectricTestRunner.class)
public class ResultsListTest extends ResultsTestSupport {

    /**
     * Row positions are fixed by the answer's order: row 0 is new, 1 has a price cut, 2 an open
     * house, 3 is featured and 9 is restricted, so the assertions depend on that order.
     */
    @Test
    public void rowsShowTheServersListingsUnderTheBrandsHeader() {
        SearchResults screen = searchFor("Springfield");

        View header = screen.findViewById(R.id.HeaderBar);
        // The header picture is checked by the URL stored under AQuery's TAG_URL tag, not by its
        // pixels.
        assertEquals(Color.parseColor("#0D47A1"), backgroundColor(header));
        assertTrue(imageUrl(header, R.id.headerImage).contains("name=brand-header"));
        ListView list = screen.findViewById(R.id.ResultList);
        // The adapter count includes rows not yet drawn, which is why row 9 can be read below.
        assertEquals(10, list.getAdapter().getCount());

        View first = row(list, 0);
        assertEquals("$189,900", text(first, R.id.price));
        assertEquals("1624 S Glenwood Ave", text(first, R.id.street));
        assertEquals("Springfield, IL", text(first, R.id.cityState));
        assertEquals("3", text(first, R.id.beds));
        assertEquals("2", text(first, R.id.baths));
        assertEquals("New", shown(first, R.id.newListingText));
        // The trailing & keeps this from also passing for a longer name such as listing-10010.
        assertTrue(imageUrl(first, R.id.ResultThumbnail).contains("name=listing-1001&"));
        View reduced = row(list, 1);
        // shown() checks visibility first, so this proves the percentage is both visible and reads
        // 5.7%.
        assertEquals("5.7%", shown(reduced, R.id.pricePercentage));
        // getCreatedFromResId gives the drawable resource the arrow was set from, here the
        // downward one for a reduced price.
        assertEquals(R.drawable.price_down, shadowOf(((android.widget.ImageView)
                reduced.findViewById(R.id.priceChangeIndicatorImage)).getDrawable()).getCreatedFromResId());
        assertTrue(shown(row(list, 2), R.id.openHouseText).startsWith("Open House: "));
        assertEquals("Featured", shown(row(list, 3), R.id.listingProviderIndicator));
        // A row without a provider mark must hide the indicator, not merely leave it empty.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.listingProviderIndicator).getVisibility());

        View restricted = row(list, 9);
        // A restricted listing hides its whole info block, and its thumbnail points at a picture
        // named restricted instead of its own.
        assertEquals(View.GONE, restricted.findViewById(R.id.listinginfoLayout).getVisibility());
        assertTrue(imageUrl(restricted, R.id.ResultThumbnail).contains("name=restricted"));
    }

    @Test
    public void anEmptyAnswerSaysSoAndClosesTheScreen() {
        SearchResults screen = searchFor("Zzyzx");

        // The message is compared with the app's own no_results_error string.
        AlertDialog alert = latestDialog();
        assertEquals(screen.getString(R.string.no_results_error), message(alert));
        press(alert, DialogInterface.BUTTON_NEUTRAL);
        // Pressing the neutral button is what must close the results screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedSearchShowsThePlainErrorAlert() {
        HomeActivity home = searchOnHome("Springfield");
        // This runs after the home search but before the results screen opens, so only the results
        // request carries the session the server no longer knows.
        DataProvider._jsessionid = "GONE"; // the server has forgotten the session
        SearchResults screen = openResults(nextIntent(home));

        AlertDialog alert = latestDialog();
        assertEquals("Your session has expired. Please restart the app to continue.", message(alert));
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative button exists but must be hidden, leaving OK as the only choice.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(alert, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownAddressInAKnownCityOffersHomesNearby() {
        // The street is unknown, but the text names a known city, which triggers the question
        // instead of an empty answer.
        SearchResults screen = searchFor("999 Nowhere Rd Chatham");

        AlertDialog ask = latestDialog();
        assertEquals("We could not find that address. Would you like to see homes nearby?", message(ask));
        // The neutral button accepts the offer; the next test declines with the negative button.
        press(ask, DialogInterface.BUTTON_NEUTRAL);
        Intent rerun = nextIntent(screen);
        assertEquals("AddressValidateAndSearch", rerun.getAction());
        // Search type 9 asks for homes nearby, shown in the list view at ten per page.
        assertEquals(9, rerun.getIntExtra("searchtype", -1));
        assertEquals(SearchResultsBase.LIST_VIEW_ID, rerun.getIntExtra("defaultView", -1));
        assertEquals(10, rerun.getIntExtra("resultsPerPage", -1));

        // Opening the rerun sends a second search, whose answer holds two homes in Chatham.
        ListView nearby = openResults(rerun).findViewById(R.id.ResultList);
        assertEquals(2, nearby.getAdapter().getCount());
        assertEquals("Chatham, IL", text(row(nearby, 0), R.id.cityState));
    }

    @Test
    public void declaringNoToHomesNearbyClosesTheScreen() {
        SearchResults screen = searchFor("999 Nowhere Rd Chatham");

        // The negative button declines the offer.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        // No further screen may be started after declining.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aDetailScreenRestoresItsPositionFromSearchpos() {
        SearchResults screen = searchFor("Springfield");
        // Row 2 is tapped, not row 0, so that a detail screen falling back to the first listing
        // fails the test.
        tapRow(screen.findViewById(R.id.ResultList), 2);
        Intent toDetail = nextIntent(screen);
        assertEquals("ResultDetail", toDetail.getAction());

        CombinedResultScreen.searchResults = null; // the app was restarted: only the intent and the dictionary remain
        // setClass only retargets the captured intent, so its action and extras, searchpos
        // included, are kept.
        toDetail.setClass(app, RestoredDetail.class);
        RestoredDetail detail = Robolectric.buildActivity(RestoredDetail.class, toDetail).setup().get();
        detail.findViewById(R.id.shareButton).performClick();
        choose(sheet(), "Text");
        Intent sms = nextIntent(detail);
        // The SMS text must start with the address of the listing the screen restored.
        assertTrue(sms.getStringExtra("sms_body").startsWith("815 S 2nd St #3B, Springfield"));
    }

    /** The details screen as SearchResultsBase sees it: it shows the restored results' buttons. */
    public static class RestoredDetail extends SearchResultsBase implements IResultDetail {
        /**
         * Builds only the results layout and the header bar, so the share button clicked in the
         * test must be found among these views.
         */
        @Override
        protected void continueBuildingUI() {
            setContentView(R.layout.search_results);
            addHeaderBar();
        }
    }

    private static String shown(View row, int id) {
        // Asserting VISIBLE first means a hidden view holding the right text still fails.
        assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        return text(row, id);
    }

    private static String imageUrl(View parent, int id) {
        // String.valueOf turns a missing tag into the text "null", so a caller's contains() fails
        // as an assertion instead of throwing a NullPointerException.
        return String.valueOf(parent.findViewById(id).getTag(AQuery.TAG_URL));
    }
}
