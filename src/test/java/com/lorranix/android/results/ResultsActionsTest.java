/*
 * Each test starts from a results screen built by a text search or a search around the current
 * location. It presses a results button or a row's open-house area, picks from the sheet or dialog
 * that appears, and checks the intent the screen emits. The sort and save tests follow that intent
 * further: the rerun search's list must be ascending in price, and the save screen must store the
 * search. Sheet entries are chosen by their labels.
 */
package com.lorranix.android.results;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.fav.SaveSearchActivity;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sorting, sharing, saving, refining and calling from the results, and an open house to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class ResultsActionsTest extends ResultsTestSupport {

    @Test
    public void sortingByPriceRerunsTheSearchInThatOrder() {
        SearchResults screen = searchFor("Springfield");
        screen.findViewById(R.id.sortButton).performClick();
        View sheet = sheet();
        // The sort sheet offers 3 orders.
        assertEquals(3, sheet.<ListView>findViewById(R.id.contactOptions).getAdapter().getCount());
        choose(sheet, "Price (low to high)");

        // The provider's sort changes before the search is rerun, so the rerun uses it.
        assertEquals("PRICE_ASCENDING", SearchProvider.getInstance().getCurrentSortOption().getValue());
        Intent rerun = nextIntent(screen);
        assertEquals(2, rerun.getIntExtra("searchtype", -1));
        // The rerun intent is started to read the list it produces.
        ListView list = openResults(rerun).findViewById(R.id.ResultList);
        long previous = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String from = text(row(list, i), R.id.price).split(" ")[0]; // a building shows "$149,000 - $329,000"
            // Stripping non-digits turns "$92,500" into 92500; previous starts at 0, so row 0
            // always passes.
            long price = Long.parseLong(from.replaceAll("[^0-9]", ""));
            assertTrue("row " + i + " is cheaper than the one above", price >= previous);
            previous = price;
        }
        // The cheapest home comes first.
        assertEquals("$92,500", text(row(list, 0), R.id.price));
    }

    @Test
    public void sharingSendsTheServersTextsOnEachChannel() {
        SearchResults screen = searchFor("1624 S Glenwood");

        // Each share reopens the sheet and picks one channel.
        share(screen, "Text");
        Intent sms = nextIntent(screen);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String link = "https://www.moderealty.example/listing/1001";
        // The text message is the listing summary, a space, then the listing link.
        assertEquals("1624 S Glenwood Ave, Springfield, IL 62704 - $189,900, 3 beds, 2 baths " + link,
                sms.getStringExtra("sms_body"));

        share(screen, "Email");
        Intent email = nextIntent(screen);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The email subject is the address alone, and the body ends with the link.
        assertEquals("1624 S Glenwood Ave, Springfield, IL 62704", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        share(screen, "Facebook");
        Uri facebook = nextIntent(screen).getData();
        assertEquals("m.facebook.com", facebook.getHost());
        // The share link carries the link in u and the summary without the link in t.
        assertEquals(link, facebook.getQueryParameter("u"));
        assertEquals("1624 S Glenwood Ave, Springfield, IL 62704 - $189,900, 3 beds, 2 baths",
                facebook.getQueryParameter("t"));

        share(screen, "Twitter");
        Uri tweet = nextIntent(screen).getData();
        assertEquals("twitter.com", tweet.getHost());
        // The tweet prefixes the summary and appends the link after a space.
        assertEquals("Take a look at this home: 1624 S Glenwood Ave, Springfield, IL 62704 - $189,900, 3 beds, 2 baths "
                + link, tweet.getQueryParameter("text"));
    }

    @Test
    public void sharingABuildingSharesItsFirstUnit() {
        SearchResults screen = searchAroundHere();
        // Searching around here without setting a location puts the building in row 0.
        assertEquals("401 E Capitol Ave", text(row(screen.findViewById(R.id.ResultList), 0), R.id.street));

        share(screen, "Text");
        // A building is shared as its first unit, numbered after the street.
        assertTrue(nextIntent(screen).getStringExtra("sms_body").startsWith("401 E Capitol Ave #101, Springfield"));
    }

    @Test
    public void savingHandsTheSearchToTheSaveScreenWhichStoresIt() {
        SearchResults screen = searchFor("Chatham");
        screen.findViewById(R.id.saveButton).performClick();

        Intent save = nextIntent(screen);
        assertEquals("SaveSearch", save.getAction());
        // The save intent points at search position 0 with the brand code.
        assertEquals(0, save.getIntExtra("searchpos", -1));
        assertEquals("MODE", save.getStringExtra("brandCode"));
        PlaceResults handed = (PlaceResults) DataDictionary.getInstance().getData(save.getStringExtra("chacheParam"));
        assertEquals("3 homes for sale near Chatham", handed.getSummaryText());
        SaveSearchActivity saveScreen = start(save);
        assertEquals("3 homes for sale near Chatham", text(saveScreen, R.id.saveName));
        // Alerts start on, so the confirmation takes the alerts form, and the name left as
        // prefilled becomes both name and summary.
        assertEquals("Alerts for '3 homes for sale near Chatham' are set.",
                message(alertAfter(saveScreen.findViewById(R.id.saveButton)::performClick)));
        SavedSearch saved = savedList().getSearchList().get(0);
        assertEquals("3 homes for sale near Chatham", saved.getName());
        assertEquals("3 homes for sale near Chatham", saved.getSummary());
    }

    @Test
    public void refiningHandsOffToTheAdvancedSearchTemplate() {
        SearchResults screen = searchFor("Springfield");
        screen.findViewById(R.id.refineButton).performClick();

        Intent refine = nextIntent(screen);
        assertEquals("AdvancedSearch", refine.getAction());
        // The refine intent is resolved by the template category "0" and the app's package name as
        // categories.
        assertTrue(refine.hasCategory("0"));
        assertTrue(refine.hasCategory(app.getPackageName()));
        assertEquals(2, refine.getIntExtra("searchType", -1));
        assertEquals(SearchResultsBase.LIST_VIEW_ID, refine.getIntExtra("defaultView", -1));
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing advanced search screen
        // instead of stacking a new one.
        assertTrue((refine.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void callingOpensTheBrandsContactSheetAndDialsIt() {
        SearchResults screen = searchFor("Springfield");
        screen.findViewById(R.id.callButton).performClick();

        View sheet = sheet();
        // The contact sheet shows the brand's agent before a choice is made.
        assertEquals("Dana Whitfield", text(sheet, R.id.agentName));
        choose(sheet, "Call to See");
        Intent dial = nextIntent(screen);
        // Choosing the call entry dials at once with ACTION_CALL and a tel URI.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:(217) 555-0142", dial.getData().toString());
    }

    @Test
    public void anOpenHouseGoesToTheCalendar() throws Exception {
        SearchResults screen = searchFor("815 S 2nd");
        row(screen.<ListView>findViewById(R.id.ResultList), 0).findViewById(R.id.openHouseLayout).performClick();

        AlertDialog schedules = latestDialog();
        // The listing has one open-house schedule, and picking it opens a calendar event editor.
        assertEquals(1, schedules.getListView().getAdapter().getCount());
        shadowOf(schedules).clickOnItem(0);
        Intent event = nextIntent(screen);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Open House", event.getStringExtra("title"));
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long begin = event.getLongExtra("beginTime", 0);
        // The event lasts 2 hours: 2 × 60 × 60 × 1000 = 7,200,000 ms.
        assertEquals(2 * 60 * 60 * 1000, event.getLongExtra("endTime", 0) - begin);
        // Formatting in the default time zone and cutting the 11 characters of "yyyy-MM-dd "
        // leaves only the start time.
        assertEquals("13:00", at.format(begin).substring(11));
        // The description joins the share summary and the link with no space between them, then
        // adds the note after a blank line.
        assertEquals("815 S 2nd St #3B, Springfield, IL 62704 - $129,500, 2 beds, 1.5 baths"
                + "https://www.moderealty.example/listing/1003"
                + "\n\nNote: Park in the visitor lot off 2nd St.", event.getStringExtra("description"));
    }

    private void share(SearchResults screen, String channel) {
        // The share button opens a sheet whose entries are picked by label.
        screen.findViewById(R.id.shareButton).performClick();
        choose(sheet(), channel);
    }
}
