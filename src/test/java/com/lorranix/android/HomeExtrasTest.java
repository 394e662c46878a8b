/*
 * Tests the extra start-up and entry-point behaviour of HomeScreen9 under Robolectric. Each test
 * triggers one entry point: a stored preference, a branding notification, a deep-link controller,
 * a crash, a start count, GPS turned off, or a search-bar command. It then checks the next started
 * intent, presses the expected alert, or reads preferences back through pref. State carries
 * between steps through app preferences and static fields of DataProvider and SearchRunnable, so
 * several tests write a preference before a screen starts and read it after.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.EditText;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.receivers.BrandingObserver;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, rebranding, deep links, the crash-report, rating and GPS prompts, and the developer dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest extends HomeTestSupport {

    /**
     * The title is used both to press the rating alert and to assert that it was not shown.
     */
    private static final String RATE = "Rate this app";

    /**
     * Returns null for an unset preference, and the waitFor conditions below rely on that null to
     * mean the step has not finished yet.
     */
    private String pref(String name) {
        return ProjectUtil.readPrefStringParam(app, name);
    }

    @Test
    public void pushRegistrationSendsTheTokenAndIsAccepted() {
        home();

        // Registration finishes asynchronously, so the test polls until a status is stored rather
        // than reading it right after the start.
        waitFor("the push registration", () -> pref("reg_status") != null);
        assertEquals("accepted", pref("reg_status"));
        String token = pref("device_token");
        // The token must begin with the project number and a colon; passing the token as the
        // message puts its value in any failure.
        assertTrue(token, token.startsWith(app.getString(R.string.project_number) + ":"));
        // The same token is published to the client variables under its braced name, which is the
        // form that placeholder replacement uses (see the ticket test).
        assertEquals(token, DataProvider.clientVariables.get("{device_token}"));
    }

    @Test
    public void refusedPushRegistrationIsTriedAgainAtTheNextStart() {
        String api = pref(ProjectUtil.API_SERVER_BASE_URL_PARAM);
        // Appending "v0/" to the base URL sends registration to a path the test server refuses, so
        // the first start ends with "notaccepted".
        ProjectUtil.updatePrefStringParam(app, ProjectUtil.API_SERVER_BASE_URL_PARAM, api + "v0/");
        home();
        waitFor("the push registration", () -> pref("reg_status") != null);
        assertEquals("notaccepted", pref("reg_status"));

        ProjectUtil.updatePrefStringParam(app, ProjectUtil.API_SERVER_BASE_URL_PARAM, api);
        home();
        // The condition waits for "accepted" itself, because the stale "notaccepted" from the
        // first start is already non-null.
        waitFor("the second registration", () -> "accepted".equals(pref("reg_status")));
    }

    @Test
    public void rebrandRebuildsTheHomeScreenWithTheNewBrand() {
        HomeScreen9 home = home();

        // After an unknown brand, the test waits until no server call is active and then requires
        // that the original screen is not finishing, which means it was kept.
        BrandingObserver.getInstance().notifyObservers("brand=NOWHERE");
        waitFor("the refused rebrand", () -> !SearchRunnable.isServerCallActive);
        assertFalse(home.isFinishing());

        BrandingObserver.getInstance().notifyObservers("brand=LAKESIDE");
        // A known brand starts a new home screen and finishes the old one; the new screen must
        // carry that brand's header colour and broker labels.
        HomeScreen9 lakeside = loaded(start(nextIntent(home)));
        assertTrue(home.isFinishing());
        assertEquals(Color.parseColor("#00695C"), backgroundColor(lakeside.findViewById(R.id.homeHeader)));
        assertEquals("My Broker:", text(lakeside, R.id.label));
        assertEquals("Lakeside Realty Group", text(lakeside, R.id.name));
    }

    @Test
    public void deepLinksOpenAListingOrTheAgentSearch() {
        HomeScreen9 listing = homeController("moderealty://open?type=LISTING_DETAILS&propertyid=1003").get();
        Intent detail = nextIntent(listing);
        assertAction("ResultDetail", detail);
        // The listing is not in the intent; it is fetched from DataDictionary under the key held
        // in the "chacheParam" extra.
        PlaceResults shown = (PlaceResults) DataDictionary.getInstance().getData(detail.getStringExtra("chacheParam"));
        assertEquals("815 S 2nd St #3B", shown.getPlace(0).getStreet());

        HomeScreen9 agents = homeController("moderealty://open?type=SEARCH_OFFICE_AGENT").get();
        Intent search = nextIntent(agents);
        assertAction("OfficeAgentSearch", search);
        assertEquals("officeagentScreenXML", search.getStringExtra("chacheParam"));
    }

    @Test
    public void deepLinksSignInAndOut() {
        HomeScreen9 login = homeController("moderealty://open?type=LOGIN").get();
        Intent signIn = nextIntent(login);
        assertAction("ProAuthenticate", signIn);
        // The "from" extra is how the sign-in screen knows it was opened by a deep link.
        assertEquals("Deep Linking", signIn.getStringExtra("from"));

        signInByLink();
        // Matching session ids are the signed-in state that the other tests set directly.
        assertEquals(DataProvider._jsessionid, DataProvider.SECURE_LOGIN_SESSION_ID);

        HomeScreen9 logout = homeController("moderealty://open?type=LOGOUT").get();
        // The logout link shows a confirmation; only after it is dismissed must the secure session
        // be cleared and the screen finishing.
        press(alert("You are signed out."), DialogInterface.BUTTON_NEUTRAL);
        assertNull(DataProvider.SECURE_LOGIN_SESSION_ID);
        assertTrue(logout.isFinishing());
    }

    /** A link's granting ticket (tgt) and service ticket (st) are kept apart until signing out. */
    @Test
    public void deepLinksKeepBothTicketsUntilSigningOut() {
        homeController("moderealty://TGT?tgt=TGT-1&st=ST-1").get();
        assertEquals("TGT-1", pref("tgt"));
        assertEquals("ST-1", pref("st"));
        // Both tickets become client variables, so "t={tgt}&s={st}" expands to "t=TGT-1&s=ST-1".
        assertEquals("t=TGT-1&s=ST-1", ProjectUtil.replaceclientVaiables("t={tgt}&s={st}"));

        // A second link replaces both tickets rather than adding to them, and it confirms the
        // sign-in with an alert.
        homeController("moderealty://Authenticate/TGT?action=signin&tgt=TGT-2&st=ST-2").get();
        press(alert("You are signed in."), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("TGT-2", pref("tgt"));
        assertEquals("ST-2", pref("st"));

        homeController("moderealty://open?type=LOGOUT").get();
        press(alert("You are signed out."), DialogInterface.BUTTON_NEUTRAL);
        assertNull(pref("tgt"));
        assertNull(pref("st"));
    }

    @Test
    public void aCrashIsOfferedAsAReportAtTheNextStartBeforeTheRating() {
        HomeScreen9 home = home();
        try {
            // The "@CRASH" command must throw; fail guards against it returning normally.
            searchFrom(home, "@CRASH");
            fail("@CRASH crashes the app");
        } catch (RuntimeException crash) {
            // The exception is handed to the default handler as a real uncaught crash would be, so
            // it can be recorded for the next start.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        }
        // A count of 5 is past the rating threshold, so the final assertion proves the crash
        // report takes the place of the rating prompt.
        ProjectUtil.updatePrefIntParam(app, ProjectUtil.PREFLOGINCOUNT, 5);

        HomeScreen9 next = home();
        // Accepting the failure alert must send the report text and clear the stored CRASHREPORT
        // preference.
        press(alertTitled("App Failure"), DialogInterface.BUTTON_POSITIVE);
        Intent report = nextIntent(next);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("You ask me to crash"));
        assertNull(pref("CRASHREPORT"));
        assertFalse(shown(RATE));
    }

    @Test
    public void ratingIsAskedFromTheThirdStart() {
        home();
        assertFalse(shown(RATE));

        // With the stored count at 2, the next start must show the rating alert, whereas the first
        // start above did not.
        ProjectUtil.updatePrefIntParam(app, ProjectUtil.PREFLOGINCOUNT, 2);
        HomeScreen9 third = home();
        press(alertTitled(RATE), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), nextIntent(third).getDataString());
        // Accepting the rating records the current app version as rated.
        assertEquals(ProjectUtil.getAppVersion(app), pref(ProjectUtil.PREFRATED_VERSION));
    }

    @Test
    public void startWithTheGpsOffOffersTheLocationSettings() {
        // GPS is turned off before the controller is built, so this alert comes from startup
        // rather than from a search.
        disableGps();
        HomeScreen9 home = homeController(null).get();

        press(alert(app.getString(R.string.no_gps)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextIntent(home).getAction());
    }

    @Test
    public void developerDialogOpensOnlyWithThePassword() {
        HomeScreen9 home = home();

        // A wrong password must start nothing, while the resource password in upper case opens the
        // developer activity.
        enterDeveloperPassword(home, "letmein");
        assertNull(shadowOf(home).getNextStartedActivity());
        enterDeveloperPassword(home, app.getString(R.string.devPassword).toUpperCase());
        assertEquals("com.lorranix.android.DevHackActivity", nextIntent(home).getComponent().getClassName());
    }

    private void enterDeveloperPassword(HomeScreen9 home, String password) {
        searchFrom(home, "@Debug");
        AlertDialog dialog = alertTitled("Developer Access");
        ((EditText) shadowOf(dialog).getView()).setText(password);
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
