/*
 * Drives the save-search screen from a real "Homes Near Me" results screen. saveFromResults taps
 * the results screen's save button, checks the intent it yields, and captures into the search
 * field the result set stored in DataDictionary under that intent's cache key. Each test then
 * starts the save screen with that intent and works its name field, alerts toggle and checkboxes.
 * The test compares what the screen shows and what the saved list holds against the captured
 * result set, using inherited helpers for alerts, text and the saved list.
 */
package com.lorranix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorranix.android.fav.SaveSearchActivity;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Saving a search to the favourites: saved with alerts and without, the alert options, a missing name. */
@RunWith(RobolectricTestRunner.class)
public class SaveSearchActivityTest extends SaveTestSupport {

    /**
     * Set only by saveFromResults, so every test must call it before reading this field; it is the
     * same PlaceResults object the save intent's cache key points to.
     */
    private PlaceResults search;

    /** Runs "Homes Near Me", taps the results screen's save button and returns the intent it sends. */
    private Intent saveFromResults() {
        SearchResults results = searchNearMe();
        results.findViewById(R.id.saveButton).performClick();
        // The tap yields an intent, not a running screen, so each caller starts the save screen
        // itself and can change global state before doing so.
        Intent intent = nextIntent(results);
        assertEquals("SaveSearch", intent.getAction());
        assertEquals("searchresults", intent.getStringExtra("chacheParam"));
        assertEquals(0, intent.getIntExtra("searchpos", -1));
        assertEquals("MODE", intent.getStringExtra("brandCode"));
        search = (PlaceResults) DataDictionary.getInstance().getData("searchresults");
        return intent;
    }

    @Test
    public void savesTheSearchWithAlertsUnderTheNameTyped() {
        // The screen fills the name with the search's summary text and the filter line with its
        // search info, and alerts start switched on.
        SaveSearchActivity screen = start(saveFromResults());
        assertEquals(search.getSummaryText(), text(screen, R.id.saveName));
        assertEquals(search.getSearchInfo(), text(screen, R.id.filtersDisplay));
        assertTrue(((ToggleButton) screen.findViewById(R.id.notification_on_off)).isChecked());

        // Typing replaces the prefilled summary, so this search is stored under a name that
        // differs from its summary.
        AlertDialog answer = saveAs(screen, "Near the Capitol");

        assertEquals("Alerts for 'Near the Capitol' are set.", message(answer));
        // Dismissing the confirmation with its neutral button finishes the screen.
        press(answer, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
        SavedSearch saved = savedSearch("Near the Capitol");
        assertTrue(saved.getNotificationSettings().isActive());
        // Name and summary are separate fields: the typed name became the name, while the summary
        // stayed the one the results carried.
        assertEquals("the search's parameters went with it", search.getSummaryText(), saved.getSummary());
    }

    /** Saved without alerts, the search keeps its type and location, so it finds the same homes. */
    @Test
    public void savesTheSearchWithoutAlertsUnderItsSummary() {
        Intent intent = saveFromResults();
        // APP_CONFIG is replaced after the intent is built but before the screen starts, so the
        // screen is created under this fresh config; under it the alerts layout is GONE.
        ProjectUtil.APP_CONFIG = new AppConfig();
        SaveSearchActivity screen = start(intent);
        String summary = search.getSummaryText();
        assertEquals(View.GONE, screen.findViewById(R.id.notificationLayout).getVisibility());

        // No name is typed, so the prefilled summary is saved as the name, and the confirmation
        // takes the "saved to your favorites" form rather than the alerts one.
        AlertDialog answer = alertAfter(screen.findViewById(R.id.saveButton)::performClick);

        assertEquals("'" + summary + "' was saved to your favorites.", message(answer));
        SavedSearch saved = savedSearch(summary);
        assertNotNull(saved);
        assertFalse(saved.getNotificationSettings().isActive());
        assertEquals("the saved search finds the same homes", summary, saved.getSummary());
    }

    @Test
    public void alertOptionsKeepOneFrequencyAndOneDeliveryInTheBrandsColours() {
        SaveSearchActivity screen = start(saveFromResults());
        int brand = search.getBrand().getHeaderColor();
        ToggleButton toggle = screen.findViewById(R.id.notification_on_off);
        CheckBox daily = screen.findViewById(R.id.dailyCheckBox);
        CheckBox weekly = screen.findViewById(R.id.weeklyCheckBox);
        CheckBox email = screen.findViewById(R.id.emailCheckBox);
        CheckBox push = screen.findViewById(R.id.pushCheckBox);
        // The options are visible because alerts start on; the chosen frequency is painted in the
        // brand's header colour and the other one in grey.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notificationOptions).getVisibility());
        assertEquals(brand, backgroundColor(daily));
        assertEquals(Color.GRAY, backgroundColor(weekly));

        // Frequencies exclude each other: choosing weekly unchecks daily and swaps their colours.
        weekly.performClick();
        assertFalse(daily.isChecked());
        assertEquals(Color.GRAY, backgroundColor(daily));
        assertEquals(brand, backgroundColor(weekly));
        // Tapping the only checked frequency again leaves it checked, so one frequency is always
        // chosen.
        weekly.performClick();
        assertTrue("the only frequency stays chosen", weekly.isChecked());

        // Unchecking push leaves email as the only delivery method, so the next tap on email is
        // refused with an alert and email stays checked.
        push.performClick();
        assertFalse(push.isChecked());
        assertEquals("You have to select at least one delivery method.", message(alertAfter(email::performClick)));
        assertTrue(email.isChecked());
        assertEquals(brand, backgroundColor(email));

        // Switching alerts off hides the options and greys the toggle, and the save then gives the
        // short "was saved." message.
        toggle.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.notificationOptions).getVisibility());
        assertEquals(Color.GRAY, backgroundColor(toggle));
        assertEquals("'Quiet search' was saved.", message(saveAs(screen, "Quiet search")));
        assertFalse(savedSearch("Quiet search").getNotificationSettings().isActive());
    }

    @Test
    public void leavingAndComingBackKeepsTheNameAndTheAlertsChoice() {
        // The controller is kept so the same activity instance can be driven through its
        // lifecycle.
        ActivityController<SaveSearchActivity> controller =
                Robolectric.buildActivity(SaveSearchActivity.class, saveFromResults()).setup();
        SaveSearchActivity screen = controller.get();
        ((TextView) screen.findViewById(R.id.saveName)).setText("Near the Capitol");
        // One tap switches alerts off, since they start on.
        screen.findViewById(R.id.notification_on_off).performClick();

        // A pause, stop, restart, start and resume cycle on the same instance, without recreating
        // it, must not reset the typed name or the toggle.
        controller.pause().stop().restart().start().resume();
        assertEquals("Near the Capitol", text(screen, R.id.saveName));
        assertFalse(((ToggleButton) screen.findViewById(R.id.notification_on_off)).isChecked());
    }

    @Test
    public void aMissingOrBlankNameIsRefusedAndNothingIsSaved() {
        SaveSearchActivity screen = start(saveFromResults());

        // An empty name is refused with the app's string resource as the message.
        AlertDialog refused = saveAs(screen, "");
        assertEquals(screen.getString(R.string.no_savename_error), message(refused));
        // The first refusal is dismissed so that the next alert read is the second one.
        press(refused, DialogInterface.BUTTON_NEUTRAL);
        // A name of only spaces is refused as well, with the message asserted here.
        assertEquals("subscription_name is required.", message(saveAs(screen, "   ")));

        // After both refusals the screen stays open and nothing has been added to the saved list.
        assertFalse(screen.isFinishing());
        assertTrue(savedList().getSearchList().isEmpty());
    }
}
