/*
 * Tests the home screen's grid tiles and fly-out items by choosing each one and checking the
 * intent it starts and the extras it carries. The tests also check the state each choice leaves in
 * SearchProvider, DataProvider.SERVER_PARAMS, DataDictionary and HomeActivity.curMenu. The chosen
 * helper chooses a fly-out item and takes the next started intent, so each assertion sees only
 * that item's hand-off. The last test builds MenuItems from XML with the Simple XML Persister to
 * reach item types the standard menu lacks.
 */
package com.lorranix.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.simpleframework.xml.core.Persister;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu items: each action type of HomeActivity.getActionType hands off with its extras and payload. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends HomeTestSupport {

    /**
     * Chooses the fly-out item by name and returns the intent that choice started.
     */
    private Intent chosen(HomeScreen9 home, String flyOutName) {
        chooseFlyOut(home, flyOutName);
        return nextIntent(home);
    }

    @Test
    public void searchScreenItemsOpenTheirScreens() {
        HomeScreen9 home = home();
        // This stale parameter is set on purpose, so the test can show that opening advanced
        // search clears earlier search parameters.
        SearchProvider.getInstance().setAdvancedSearchParams("address", "left from before");

        home.findViewById(R.id.r1c2).performClick();
        Intent advanced = nextIntent(home);
        assertAction("AdvancedSearch", advanced);
        // The intent must carry exactly two categories: the package name and "0".
        assertEquals(new HashSet<>(Arrays.asList(app.getPackageName(), "0")), advanced.getCategories());
        assertTrue(SearchProvider.getInstance().getSearchParams().isEmpty());
        // The fly-out "Search by Address" item must produce the same categories as the grid tile.
        assertEquals(advanced.getCategories(), chosen(home, "Search by Address").getCategories());

        Intent city = chosen(home, "Search by City");
        assertEquals("com.lorranix.android.search.NeighborhoodSearch", city.getComponent().getClassName());
        assertEquals("FOR_SALE", city.getStringExtra("searchType"));
        // The city search leaves the application empty, whereas Agent Sign In below sets it to
        // FOR_SALE.
        assertEquals("", SearchProvider.getInstance().getApplication());

        assertEquals("com.lorranix.android.search.ZipSearch",
                chosen(home, "Search by ZIP").getComponent().getClassName());
        assertEquals("com.lorranix.android.search.ListingSearch",
                chosen(home, "MLS # Search").getComponent().getClassName());
        Intent communities = chosen(home, "Communities");
        assertEquals("com.lorranix.android.search.communitySearch", communities.getComponent().getClassName());
        assertEquals(1, communities.getIntExtra("searchtype", 0));
    }

    @Test
    public void webItemsOpenTheirPages() {
        HomeScreen9 home = home();

        // Each boolean is read with the opposite default, so a missing extra fails the assertion
        // instead of passing by chance; "popup" is a string, not a boolean.
        Intent mortgage = chosen(home, "Mortgage Calculator");
        assertEquals("com.lorranix.android.search.SAWebView", mortgage.getComponent().getClassName());
        assertEquals("https://www.moderealty.example/mortgage", mortgage.getStringExtra("url"));
        assertTrue(mortgage.getBooleanExtra("header", false));
        assertEquals("true", mortgage.getStringExtra("popup"));
        assertFalse(mortgage.getBooleanExtra("area", true));

        Intent report = chosen(home, "Market Report");
        assertEquals("https://www.moderealty.example/market-report", report.getStringExtra("url"));
        // A default of true means this passes only if the extra is explicitly false.
        assertFalse(report.getBooleanExtra("header", true));

        Intent website = chosen(home, "Our Website");
        // The website opens outside the app through a plain ACTION_VIEW on its address.
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.moderealty.example/", website.getDataString());
    }

    @Test
    public void accountItemsHandOffToTheirScreens() {
        HomeScreen9 home = home();

        Intent settings = chosen(home, "Settings");
        assertAction("ProAuthenticate", settings);
        // Settings and Agent Sign In start the same screen and are told apart only by the "from"
        // extra.
        assertEquals("Settings", settings.getStringExtra("from"));

        Intent signIn = chosen(home, "Agent Sign In");
        assertAction("ProAuthenticate", signIn);
        assertEquals("Agent Sign In", signIn.getStringExtra("from"));
        assertEquals("FOR_SALE", SearchProvider.getInstance().getApplication());

        Intent rebrand = chosen(home, "Lakeside Realty");
        assertAction("BrandUser", rebrand);
        assertEquals("From Home", rebrand.getStringExtra("from"));
        assertTrue(rebrand.getBooleanExtra("restartapp", false));
        // The brand item leaves its brand query in SERVER_PARAMS and asks for an app restart.
        assertEquals("brand=LAKESIDE", DataProvider.SERVER_PARAMS);
    }

    @Test
    public void signedInAgentSignInReturnsToANewHomeScreen() {
        HomeScreen9 home = home();
        // Copying the plain session id into the secure one marks the user as signed in, which
        // makes Agent Sign In start for a result.
        DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;

        chooseFlyOut(home, "Agent Sign In");
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertAction("ProAuthenticate", signIn.intent);
        assertEquals(1, signIn.requestCode);

        // Returning RESULT_OK for request code 1 must start a new home screen with category "9",
        // finish this one, and reset curMenu to null.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        Intent again = shadowOf(home).getNextStartedActivity();
        assertAction("Home", again);
        assertTrue(again.getCategories().contains("9"));
        assertTrue(home.isFinishing());
        assertNull(HomeActivity.curMenu);
    }

    @Test
    public void agentAndOfficeSearchesCarryTheirScreenAndMode() {
        HomeScreen9 home = home();

        home.findViewById(R.id.r2c2).performClick();
        Intent findAgent = nextIntent(home);
        assertAction("OfficeAgentSearch", findAgent);
        assertEquals(0, findAgent.getIntExtra("mode", -1));
        assertEquals("officeagentScreenXML", findAgent.getStringExtra("chacheParam"));
        Response screen = (Response) DataDictionary.getInstance().getData("officeagentScreenXML");
        // The agent and office search screen is fetched into DataDictionary before the hand-off,
        // and the parsed response must carry no error.
        assertNull(screen.getError());

        assertEquals(0, chosen(home, "Agents Only").getIntExtra("mode", -1));
        // Mode 0 selects agents and mode 1 selects offices.
        assertEquals(1, chosen(home, "Our Offices").getIntExtra("mode", -1));

        // With the test server stopped, the screen fetch fails, so the item must show the
        // server-issue alert and start nothing.
        server.stop();
        chooseFlyOut(home, "Our Offices");
        press(alert("Sorry, we are having some temporary server issue, Please try again later."),
                DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void feedbackWritesToSupportWithTheAppDetails() {
        HomeScreen9 home = home();

        Intent mail = chosen(home, "Feedback");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@moderealty.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Mode Realty app feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must include a brand line, which is how feedback identifies the app's brand.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Brand Name: Mode Realty"));
    }

    @Test
    public void itemsBeyondTheStandardOnesFollowTheirRules() throws Exception {
        HomeScreen9 home = home();

        // A WEB_VIEW item without a URL must show the general error alert.
        home.onClickActionWithoutLog(item("<menuItem><name>Blog</name><type>WEB_VIEW</type></menuItem>"), "Blog");
        press(alert(app.getString(R.string.general_exception_error)), DialogInterface.BUTTON_NEUTRAL);

        // An unknown type must start nothing.
        home.onClickActionWithoutLog(item("<menuItem><name>Later</name><type>NEW_THING</type></menuItem>"), "Later");
        assertNull(shadowOf(home).getNextStartedActivity());

        // A GPS_SEARCH item that has refine settings opens the refine popup, with the item itself
        // in the "data" extra.
        MenuItem refine = item("<menuItem><name>Condos</name><type>GPS_SEARCH</type>"
                + "<refineSettings><refineOptions/></refineSettings></menuItem>");
        home.onClickActionWithoutLog(refine, "Condos");
        Intent popup = shadowOf(home).getNextStartedActivity();
        assertAction("PopupRefineActivity", popup);
        assertEquals("Condos", ((MenuItem) popup.getSerializableExtra("data")).getName());

        MenuItem group = item("<menuItem><name>More</name><type>MENU_GROUP</type><menu>"
                + "<menuItem><name>Blog</name><type>WEB_VIEW</type></menuItem></menu></menuItem>");
        home.onClickActionWithoutLog(group, "More");
        assertAction("Home", shadowOf(home).getNextStartedActivity());
        // assertSame requires curMenu to be the group's own sub-menu instance, not a copy.
        assertSame(group.getMenu(), HomeActivity.curMenu);
    }

    /**
     * Parses a single menuItem element into the model that onClickActionWithoutLog takes.
     */
    private static MenuItem item(String xml) throws Exception {
        return new Persister().read(MenuItem.class, xml);
    }
}
