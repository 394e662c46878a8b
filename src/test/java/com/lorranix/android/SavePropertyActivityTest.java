package com.lorranix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorranix.android.fav.SavePropertyActivity;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Location;
import com.lorranix.android.results.PropertyList;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.SavedProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving a building's unit to the favourites: saved with alerts and without, the triggers, a missing name. */
@RunWith(RobolectricTestRunner.class)
public class SavePropertyActivityTest extends SaveTestSupport {

    private static final String ADDRESS = "401 E Capitol Ave #101 Springfield, IL 62701";

    /** From "Homes Near Me", opens the building's units, taps the list's Save and returns the intent sent. */
    private Intent saveFromUnitList() {
        SearchResults results = searchNearMe();
        ListView rows = results.findViewById(R.id.ResultList);
        int building = 0;
        while (!(rows.getAdapter().getItem(building) instanceof Location)) {
            building++;
        }
        shadowOf(rows).performItemClick(building);
        PropertyList units = listed(start(nextIntent(results)));
        pickMenu(units, "Save");
        Intent intent = nextIntent(units);
        assertEquals(SaveSearch.class.getName(), intent.getComponent().getClassName());
        assertEquals("3101", intent.getStringExtra("saveid"));
        return intent;
    }

    @Test
    public void savesAUnitWithAlertsUnderTheNameTyped() {
        SaveSearch screen = start(saveFromUnitList());
        assertEquals("401 E Capitol Ave", text(screen, R.id.street));
        assertEquals("$149,000", text(screen, R.id.price));
        assertEquals("MLS # CA24-B101 ", text(screen, R.id.listingId));
        assertEquals(ADDRESS, text(screen, R.id.saveName));

        AlertDialog answer = saveAs(screen, "Loft 101");

        assertEquals("Alerts for 'Loft 101' are set.", message(answer));
        press(answer, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
        SavedProperty saved = savedProperty("Loft 101");
        assertEquals("3101", saved.getProp().getPropId());
        assertTrue(saved.getNotificationSettings().isActive());
    }

    @Test
    public void savesAUnitWithoutAlertsUnderItsAddress() {
        Intent intent = saveFromUnitList();
        ProjectUtil.APP_CONFIG = new AppConfig();
        SaveSearch screen = start(intent);
        assertEquals(View.GONE, screen.findViewById(R.id.notificationLayout).getVisibility());

        AlertDialog answer = alertAfter(screen.findViewById(R.id.saveButton)::performClick);

        assertEquals("'" + ADDRESS + "' was saved to your favorites.", message(answer));
        SavedProperty saved = savedProperty(ADDRESS);
        assertEquals("3101", saved.getProp().getPropId());
        assertFalse(saved.getNotificationSettings().isActive());
    }

    @Test
    public void leavingAndComingBackKeepsTheNameAndTheAlertsChoice() {
        ActivityController<SaveSearch> controller = Robolectric.buildActivity(SaveSearch.class, saveFromUnitList()).setup();
        SaveSearch screen = controller.get();
        ((TextView) screen.findViewById(R.id.saveName)).setText("Loft 101");
        screen.findViewById(R.id.notification_on_off).performClick();

        controller.pause().stop().restart().start().resume();
        assertEquals("Loft 101", text(screen, R.id.saveName));
        assertFalse(((ToggleButton) screen.findViewById(R.id.notification_on_off)).isChecked());
    }

    @Test
    public void withoutAListingTheScreenOpensEmpty() {
        SavePropertyActivity screen = Robolectric.buildActivity(SavePropertyActivity.class).setup().get();
        assertEquals("", text(screen, R.id.saveName));
    }

    @Test
    public void atLeastOneTriggerStaysChosenInTheBrandsColours() {
        SaveSearch screen = start(saveFromUnitList());
        int brand = ActivityCommon._savedBrand.getHeaderColor();
        CheckBox price = screen.findViewById(R.id.priceChangeCheckBox);
        CheckBox openHouse = screen.findViewById(R.id.openHouseCheckBox);
        CheckBox offMarket = screen.findViewById(R.id.offMarketCheckBox);
        assertEquals(brand, backgroundColor(price));
        assertEquals(Color.GRAY, backgroundColor(offMarket));

        price.performClick();
        assertFalse(price.isChecked());
        assertEquals(Color.GRAY, backgroundColor(price));
        assertEquals("You have to select at least one notification trigger.",
                message(alertAfter(openHouse::performClick)));
        assertTrue(openHouse.isChecked());
        assertEquals(brand, backgroundColor(openHouse));
        offMarket.performClick();
        assertEquals(brand, backgroundColor(offMarket));
    }

    @Test
    public void aMissingOrBlankNameIsRefusedAndNothingIsSaved() {
        Intent intent = saveFromUnitList();
        ProjectUtil.APP_CONFIG = new AppConfig();
        SaveSearch screen = start(intent);

        AlertDialog refused = saveAs(screen, "");
        assertEquals(screen.getString(R.string.no_savename_error), message(refused));
        press(refused, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Please enter a name to save this under.", message(saveAs(screen, "  ")));

        assertFalse(screen.isFinishing());
        assertTrue(savedList().getPropertiesList().isEmpty());
    }
}
