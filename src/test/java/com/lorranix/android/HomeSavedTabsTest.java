package com.lorranix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6, HomeScreen9's saved-properties and saved-searches tabs: sign-in gate, pages, opening, edit hand-off and delete with refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeSavedTabsTest extends HomeTestSupport {

    private static final String GATE = "Please login to view your Favorites, Press OK to Login, Cancel to Continue";

    private static ViewPager gallery(HomeScreen9 home, int tab) {
        return home.findViewById(tab).findViewById(R.id.propGallery);
    }

    private static int image(HomeScreen9 home, int tab) {
        ImageView image = home.findViewById(tab).findViewById(R.id.background_image_view);
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    private void waitForPages(ViewPager gallery, int count) {
        waitFor(count + " saved pages", () -> gallery.getVisibility() == View.VISIBLE
                && gallery.getAdapter() != null && gallery.getAdapter().getCount() == count);
    }

    /** The page of a saved item, found by the text one of its views shows. */
    private static View page(ViewPager gallery, int textId, String text) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            TextView shown = gallery.getChildAt(i).findViewById(textId);
            if (text.equals(shown.getText().toString())) {
                return gallery.getChildAt(i);
            }
        }
        throw new AssertionError("no saved page shows " + text);
    }

    /** Runs a search of the homes for sale in a city and saves it, as the results screen does. */
    private static void saveSearchIn(String city, String name) {
        SearchProvider server = SearchProvider.getInstance();
        server.clearAdvancedSearchParams();
        server.setApplication("FOR_SALE");
        server.setAdvancedSearchParams("city", city);
        server.setAdvancedSearchParams("state", "IL");
        server.search(3, 0, new PlaceResults(), 10);
        server.saveCurrentSearch(name, "MODE");
    }

    private static SavedData savedOnServer() {
        return SearchProvider.getInstance().getSavedSearchListNew().getSaveddata();
    }

    @Test
    public void savedTabsAskToSignInAndLoadAfterSigningIn() {
        ActivityController<HomeScreen9> controller = homeController(null);
        HomeScreen9 home = loaded(controller.get());
        saveSearchIn("Chatham", "Chatham homes");

        showTab(home, 1);
        press(alert(GATE), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.drawable.home_nosave_listings_login, image(home, R.id.savedProperties));
        assertEquals(View.INVISIBLE, gallery(home, R.id.savedProperties).getVisibility());

        showTab(home, 2);
        press(alert(GATE), DialogInterface.BUTTON_NEUTRAL);
        assertAction("ProAuthenticate", nextIntent(home));

        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        controller.pause().resume();
        ViewPager searches = gallery(home, R.id.savedSearches);
        waitForPages(searches, 1);
        assertTrue(page(searches, R.id.searchName, "Chatham homes").isShown());
    }

    @Test
    public void signingInThroughADeepLinkShowsTheSavedProperties() {
        homeController("moderealty://Authenticate?action=signin");
        press(alert("You are signed in."), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(DataProvider._jsessionid, DataProvider.SECURE_LOGIN_SESSION_ID);
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        SearchProvider.getInstance().saveProperty("1001", "Glenwood ranch", "MODE");

        HomeScreen9 home = goHome();
        showTab(home, 1);
        ViewPager properties = gallery(home, R.id.savedProperties);
        waitForPages(properties, 2);
        View condo = page(properties, R.id.userNotes, "Condo near the Capitol");
        assertEquals("815 S 2nd St #3B", ((TextView) condo.findViewById(R.id.street)).getText().toString());
        assertEquals(0, image(home, R.id.savedProperties));
    }

    @Test
    public void openingASavedPropertyShowsTheListing() {
        HomeScreen9 home = home();
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;

        showTab(home, 1);
        ViewPager properties = gallery(home, R.id.savedProperties);
        waitForPages(properties, 1);
        page(properties, R.id.userNotes, "Condo near the Capitol").performClick();
        Intent detail = nextIntent(home);
        assertAction("ResultDetail", detail);
        assertEquals(0, detail.getIntExtra("searchpos", -1));
        PlaceResults listing = (PlaceResults) DataDictionary.getInstance().getData(detail.getStringExtra("chacheParam"));
        assertEquals(1, listing.placeCount());
        assertEquals("815 S 2nd St #3B", listing.getPlace(0).getStreet());
    }

    @Test
    public void openingASavedSearchRunsIt() {
        HomeScreen9 home = home();
        saveSearchIn("Chatham", "Chatham homes");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;

        showTab(home, 2);
        ViewPager searches = gallery(home, R.id.savedSearches);
        waitForPages(searches, 1);
        View chatham = page(searches, R.id.searchName, "Chatham homes");
        String summary = ((TextView) chatham.findViewById(R.id.searchSummary)).getText().toString();
        chatham.performClick();
        Intent results = nextIntent(home);
        assertAction("AddressValidateAndSearch", results);
        assertEquals(7, results.getIntExtra("searchtype", -1));
        PlaceResults rerun = new PlaceResults();
        SearchProvider.getInstance().search(7, 0, rerun, 10);
        assertEquals(summary, rerun.getSummaryText());
    }

    @Test
    public void savedPropertyCanBeEditedAndDeleted() {
        HomeScreen9 home = home();
        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        SearchProvider.getInstance().saveProperty("1001", "Glenwood ranch", "MODE");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        showTab(home, 1);
        ViewPager properties = gallery(home, R.id.savedProperties);
        waitForPages(properties, 2);
        View condo = page(properties, R.id.userNotes, "Condo near the Capitol");

        button(condo, "Edit").performClick();
        Intent edit = nextIntent(home);
        assertAction("EditSaveProperty", edit);
        SavedProperty handed = (SavedProperty) DataDictionary.getInstance().getData(edit.getStringExtra("chacheParam"));
        assertEquals("Condo near the Capitol", handed.getName());

        button(condo, "Delete").performClick();
        press(alert("'Condo near the Capitol' was deleted."), DialogInterface.BUTTON_NEUTRAL);
        waitForPages(properties, 1);
        page(properties, R.id.userNotes, "Glenwood ranch");
        assertEquals(1, savedOnServer().getPropertiesList().size());
    }

    @Test
    public void savedSearchCanBeEditedAndDeleted() {
        HomeScreen9 home = home();
        saveSearchIn("Chatham", "Chatham homes");
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
        showTab(home, 2);
        ViewPager searches = gallery(home, R.id.savedSearches);
        waitForPages(searches, 1);
        View chatham = page(searches, R.id.searchName, "Chatham homes");

        SearchProvider.getInstance().setApplication("FOR_RENT");
        button(chatham, "Edit").performClick();
        Intent edit = nextIntent(home);
        assertAction("EditSaveSearch", edit);
        SavedSearch handed = (SavedSearch) DataDictionary.getInstance().getData(edit.getStringExtra("chacheParam"));
        assertEquals("Chatham homes", handed.getName());
        assertEquals("FOR_SALE", SearchProvider.getInstance().getApplication());

        button(chatham, "Delete").performClick();
        press(alert("'Chatham homes' was deleted."), DialogInterface.BUTTON_NEUTRAL);
        waitFor("the empty saved-searches tab", () -> image(home, R.id.savedSearches) == R.drawable.home_nosave_searches);
        assertEquals(View.INVISIBLE, searches.getVisibility());
        assertTrue(savedOnServer().getSearchList().isEmpty());
    }
}
