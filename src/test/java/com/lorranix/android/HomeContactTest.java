/*
 * Checks the home screen's contact paths: the favourites tile, the fly-out share sheet, the CALL
 * tile and the broker bar. Each test taps a view, picks a row in the bottom sheet it opens, then
 * reads the intent the screen starts, or the alert it shows, and checks the extras built from the
 * server's reply. Stopping the server partway shows which paths need a reply before they act.
 */
package com.lorranix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, sharing the app, and contacting the agent from the CALL item and the broker bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeContactTest extends HomeTestSupport {

    /**
     * The app's store link, which the shared email and text end with and which the Facebook link
     * carries as its u parameter.
     */
    private static final String DOWNLOAD = "https://play.google.com/store/apps/details?id=com.lorranix.android.moderealty";

    @Test
    public void favouritesSayThereAreNoneOrOpenTheSavedList() {
        HomeScreen9 home = home();

        // With nothing saved the tile shows the no-saves alert instead of a list; after
        // saveProperty the same tap opens SavedSearchList, whose Response is read from
        // DataDictionary by the key in the chacheParam extra.
        home.findViewById(R.id.r2c1).performClick();
        press(alert(app.getString(R.string.no_saves_error)), DialogInterface.BUTTON_NEUTRAL);

        SearchProvider.getInstance().saveProperty("1003", "Condo near the Capitol", "MODE");
        home.findViewById(R.id.r2c1).performClick();
        Intent list = nextIntent(home);
        assertAction("SavedSearchList", list);
        Response favourites = (Response) DataDictionary.getInstance().getData(list.getStringExtra("chacheParam"));
        assertEquals("Condo near the Capitol", favourites.getSaveddata().getPropertiesList().get(0).getName());
    }

    @Test
    public void shareAppSendsTheServersTextOrEmail() {
        HomeScreen9 home = home();

        chooseFlyOut(home, "Share This App");
        View sheet = sheet();
        assertEquals("Share App", text(sheet, R.id.titleMessage));
        assertEquals("Text, Email, Facebook, Twitter", options(sheet));
        choose(sheet, "Email");
        // Email goes out as ACTION_SEND with subject and text extras; Text goes out as
        // ACTION_SENDTO with the message in sms_body.
        Intent email = nextIntent(home);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Try the Mode Realty app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download it here: " + DOWNLOAD));

        chooseFlyOut(home, "Share This App");
        choose(sheet(), "Text");
        Intent sms = nextIntent(home);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Find your next home with the Mode Realty app: " + DOWNLOAD, sms.getStringExtra("sms_body"));

        chooseFlyOut(home, "Share This App");
        choose(sheet(), "Facebook");
        Uri facebook = nextIntent(home).getData();
        assertEquals("m.facebook.com", facebook.getHost());
        assertEquals(DOWNLOAD, facebook.getQueryParameter("u"));

        chooseFlyOut(home, "Share This App");
        choose(sheet(), "Twitter");
        Uri tweet = nextIntent(home).getData();
        assertEquals("Search homes for sale and for rent with the Mode Realty app.", tweet.getQueryParameter("text"));

        // With the server stopped, picking Email shows the connection alert, so the share text is
        // requested anew for each choice rather than kept from the first.
        server.stop();
        chooseFlyOut(home, "Share This App");
        choose(sheet(), "Email");
        press(alert("Could not connect to server, Please try again later."), DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void callMenuItemOffersContactChoicesAndACallDials() {
        HomeScreen9 home = home();

        home.findViewById(R.id.r2c3).performClick();
        View sheet = sheet();
        assertEquals("Dana Whitfield", text(sheet, R.id.agentName));
        assertEquals("Mode Realty", text(sheet, R.id.subText));
        assertEquals("Call to See, Email for Info, Text for Info", options(sheet));
        choose(sheet, "Call to See");
        Intent call = nextIntent(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(217) 555-0142", call.getDataString());
        // The call is logged in the background, so the test waits until the URL cached under
        // lastServerAction is the LogCall request, then checks it carries origin=M.
        waitFor("the call logged with the server", () -> String.valueOf(ServerCache.getCachedURL("lastServerAction"))
                .contains("/LogCall.action"));
        assertTrue(ServerCache.getCachedURL("lastServerAction").contains("origin=M"));
    }

    /** Texting for info without a listing asks the brand itself to get in touch. */
    @Test
    public void textForInfoAsksTheBrandToGetInTouch() {
        HomeScreen9 home = home();

        home.findViewById(R.id.r2c3).performClick();
        choose(sheet(), "Text for Info");
        Intent text = nextIntent(home);
        // The number goes in the address extra and the message in sms_body, alongside
        // ACTION_SENDTO.
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("(217) 555-0142", text.getStringExtra("address"));
        assertEquals("Hi, I'm using the Mode Realty app and I'm looking for a home. "
                + "Could someone at Mode Realty contact me?", text.getStringExtra("sms_body"));
    }

    @Test
    public void textForInfoThatTheServerCannotAnswerSendsNothing() {
        HomeScreen9 home = home();
        server.stop();

        home.findViewById(R.id.r2c3).performClick();
        choose(sheet(), "Text for Info");
        // Waits for the server call flag to drop, then checks no intent was started, so a failed
        // request sends nothing.
        waitFor("the text request to fail", () -> !SearchRunnable.isServerCallActive);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void brokerBarEmailIsSentAsAnInquiry() {
        HomeScreen9 home = home();

        home.findViewById(R.id.TopBarCall).performClick();
        choose(sheet(), "Email for Info");
        Intent form = nextIntent(home);
        assertAction("ContactForm", form);
        assertEquals(new HashSet<>(Arrays.asList(app.getPackageName(), "0")), form.getCategories());
        assertEquals("etype=I", form.getStringExtra("requestType"));
        assertEquals("M", form.getStringExtra("origin"));
        assertEquals("hello@moderealty.example", form.getStringExtra("to"));
        assertEquals("MODE", form.getStringExtra("brandCode"));
    }
}
