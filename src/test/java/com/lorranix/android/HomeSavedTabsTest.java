/*
 * Tests the two saved tabs of HomeScreen9, saved properties and saved searches. Each test first
 * saves data through SearchProvider against the test server, then marks the user as signed in by
 * copying _jsessionid into SECURE_LOGIN_SESSION_ID. It then shows a tab and polls until that tab's
 * ViewPager pages the expected number of items. Pages are found by their text with page, and their
 * buttons with button. After a delete, the test checks the refreshed gallery, the placeholder
 * image, and the list held on the server through savedList.
 */
package com.lorranix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.simpleframework.xml.core.Persister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeScreen9's saved-properties and saved-searches tabs: sign-in gate, pages, opening, edit hand-off and delete with refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeSavedTabsTest extends HomeTestSupport {

    /**
     * The exact alert text shown when a saved tab is opened while signed out.
     */
    private static final String GATE = "Please login to view your Favorites, Press OK to Login, Cancel to Continue";

    /**
     * Each tab container has its own propGallery, so the lookup goes through the container view
     * id, not the 1 or 2 tab index.
     */
    private static ViewPager gallery(HomeScreen9 home, int tab) {
        return home.findViewById(tab).findViewById(R.id.propGallery);
    }

    /**
     * Returns the drawable resource the placeholder was built from, or 0 while it is hidden, so 0
     * means the list itself is showing.
     */
    private static int image(HomeScreen9 home, int tab) {
        ImageView image = home.findViewById(tab).findViewById(R.id.background_image_view);
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    /**
     * All three checks are needed: a visible gallery with an adapter of the old size, for example
     * 2 before a delete, must not satisfy a wait for 1.
     */
    private void waitForPages(ViewPager gallery, int count) {
        waitFor(count + " saved pages", () -> gallery.getVisibility() == View.VISIBLE
                && gallery.getAdapter() != null && gallery.getAdapter().getCount() == count);
    }

    /** Shows the saved-properties (1) or saved-searches (2) tab and waits for its gallery to page count items. */
    private ViewPager showSaved(HomeScreen9 home, int tab, int count) {
        showTab(home, tab);
        // Tab 1 maps to the saved-properties container and tab 2 to the saved-searches container.
        ViewPager gallery = gallery(home, tab == 1 ? R.id.savedProperties : R.id.savedSearches);
        waitForPages(gallery, count);
        return gallery;
    }

    /** Runs a search of the homes for sale in a city and saves it, as the results screen does. */
    private static void saveSearchIn(String city, String name) {
        SearchProvider server = SearchProvider.getInstance();
        // The search parameters are cleared first, so the saved search holds only the city, the
        // state and FOR_SALE.
        server.clearAdvancedSearchParams();
        server.setApplication("FOR_SALE");
        server.setAdvancedSearchParams("city", city);
        server.setAdvancedSearchParams("state", "IL");
        // The search of type 3 runs before saveCurrentSearch, in the same order the results screen
        // uses.
        server.search(3, 0, new PlaceResults(), 10);
        server.saveCurrentSearch(name, "MODE");
    }

    @Test
    public void savedTabsAskToSignInAndLoadAfterSigningIn() {
        // The controller is kept so the same activity can be paused and resumed after signing in.
        ActivityController<HomeScreen9> controller = homeController(null);
        HomeScreen9 home = loaded(controller.get());
        saveSearchIn("Chatham", "Chatham homes");

        showTab(home, 1);
        // Cancel leaves the tab on the sign-in placeholder with its gallery invisible.
        press(alert(GATE), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.drawable.home_nosave_listings_login, image(home, R.id.savedProperties));
        assertEquals(View.INVISIBLE, gallery(home, R.id.savedProperties).getVisibility());

        showTab(home, 2);
        // OK on the same alert hands off to the sign-in screen instead.
        press(alert(GATE), DialogInterface.BUTTON_NEUTRAL);
        assertAction("ProAuthenticate", nextIntent(home));

        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        // A pause and resume after signing in reloads the tabs in the same activity; no new screen
        // is started.
        controller.pause().resume();
        ViewPager searches = gallery(home, R.id.savedSearches);
        waitForPages(searches, 1);
        assertTrue(page(searches, R.id.searchName, "Chatham homes").isShown());
    }

    @Test
    public void signingInThroughADeepLinkShowsTheSavedProperties() {
        signInByLink();
        assertEquals(DataProvider._jsessionid, DataProvider.SECURE_LOGIN_SESSION_ID);
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        SearchProvider.getInstance().saveProperty("1001", "Glenwood ranch", "MODE");

        HomeScreen9 home = goHome();
        View condo = page(showSaved(home, 1, 2), R.id.userNotes, "Condo near the Capitol");
        assertEquals("815 S 2nd St #3B", text(condo, R.id.street));
        // Two saved properties give two pages, and the placeholder is hidden.
        assertEquals(0, image(home, R.id.savedProperties));
    }

    @Test
    public void openingASavedPropertyShowsTheListing() {
        HomeScreen9 home = home();
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;

        page(showSaved(home, 1, 1), R.id.userNotes, "Condo near the Capitol").performClick();
        Intent detail = nextIntent(home);
        assertAction("ResultDetail", detail);
        // The listing opens at position 0 inside a one-place result set.
        assertEquals(0, detail.getIntExtra("searchpos", -1));
        PlaceResults listing = (PlaceResults) DataDictionary.getInstance().getData(detail.getStringExtra("chacheParam"));
        assertEquals(1, listing.placeCount());
        assertEquals("815 S 2nd St #3B", listing.getPlace(0).getStreet());
    }

    @Test
    public void aSavedPropertyWithoutItsListingOpensNothing() throws Exception {
        HomeScreen9 home = home();
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        // The saved property has a name but no listing data, so its page exists but has nothing to
        // open.
        home.savedFavResponse = new Persister().read(Response.class,
                "<response><saveddata><savedProperty name='Sold last week'/></saveddata></response>");

        showSaved(home, 1, 1).getChildAt(0).performClick();
        // Idling the main looper runs any work the click posted before checking that nothing
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Both tabs come from one fetch: switching tabs while it runs shows both lists once it ends. */
    @Test
    public void switchingTabsWhileTheSavedListLoadsShowsBothLists() {
        HomeScreen9 home = home();
        saveSearchIn("Chatham", "Chatham homes");
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;

        showTab(home, 1);
        // The second tab is shown without waiting for the first, so both galleries depend on the
        // single fetch that is already running.
        showTab(home, 2);
        waitForPages(gallery(home, R.id.savedSearches), 1);
        waitForPages(gallery(home, R.id.savedProperties), 1);
    }

    @Test
    public void openingASavedSearchRunsIt() {
        HomeScreen9 home = home();
        saveSearchIn("Chatham", "Chatham homes");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;

        View chatham = page(showSaved(home, 2, 1), R.id.searchName, "Chatham homes");
        // The summary is read before the click, so it can be compared with a fresh run of the same
        // search.
        String summary = text(chatham, R.id.searchSummary);
        chatham.performClick();
        Intent results = nextIntent(home);
        assertAction("AddressValidateAndSearch", results);
        assertEquals(7, results.getIntExtra("searchtype", -1));
        PlaceResults rerun = new PlaceResults();
        // Re-running search type 7 must reproduce the page's summary, which shows the tap loaded
        // the saved search's parameters into SearchProvider.
        SearchProvider.getInstance().search(7, 0, rerun, 10);
        assertEquals(summary, rerun.getSummaryText());
    }

    @Test
    public void savedPropertyCanBeEditedAndDeleted() {
        HomeScreen9 home = home();
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        SearchProvider.getInstance().saveProperty("1001", "Glenwood ranch", "MODE");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        ViewPager properties = showSaved(home, 1, 2);
        View condo = page(properties, R.id.userNotes, "Condo near the Capitol");

        button(condo, "Edit").performClick();
        Intent edit = nextIntent(home);
        assertAction("EditSaveProperty", edit);
        // Edit hands over the saved model itself through DataDictionary, under the key in
        // "chacheParam".
        SavedProperty handed = (SavedProperty) DataDictionary.getInstance().getData(edit.getStringExtra("chacheParam"));
        assertEquals("Condo near the Capitol", handed.getName());

        button(condo, "Delete").performClick();
        press(alert("'Condo near the Capitol' was deleted."), DialogInterface.BUTTON_NEUTRAL);
        // After the delete is confirmed, the gallery reloads to the one remaining page, and the
        // server list also holds one property.
        waitForPages(properties, 1);
        page(properties, R.id.userNotes, "Glenwood ranch");
        assertEquals(1, savedList().getPropertiesList().size());
    }

    @Test
    public void savedSearchCanBeEditedAndDeleted() {
        HomeScreen9 home = home();
        saveSearchIn("Chatham", "Chatham homes");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        ViewPager searches = showSaved(home, 2, 1);
        View chatham = page(searches, R.id.searchName, "Chatham homes");

        // The application is switched to FOR_RENT so the assertion after Edit can show that the
        // saved search's FOR_SALE was restored.
        SearchProvider.getInstance().setApplication("FOR_RENT");
        button(chatham, "Edit").performClick();
        Intent edit = nextIntent(home);
        assertAction("EditSaveSearch", edit);
        SavedSearch handed = (SavedSearch) DataDictionary.getInstance().getData(edit.getStringExtra("chacheParam"));
        assertEquals("Chatham homes", handed.getName());
        assertEquals("FOR_SALE", SearchProvider.getInstance().getApplication());

        button(chatham, "Delete").performClick();
        press(alert("'Chatham homes' was deleted."), DialogInterface.BUTTON_NEUTRAL);
        // Deleting the last search leaves no page to count, so the wait is on the empty-searches
        // placeholder instead.
        waitFor("the empty saved-searches tab", () -> image(home, R.id.savedSearches) == R.drawable.home_nosave_searches);
        assertEquals(View.INVISIBLE, searches.getVisibility());
        assertTrue(savedList().getSearchList().isEmpty());
    }
}
