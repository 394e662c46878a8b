package com.lorranix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.DynamicOfficeAgentSearch;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.SingleSelect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The office and agent search: agents and offices by name, place and location, a city abroad, the tabs, no input. */
@RunWith(RobolectricTestRunner.class)
public class OfficeAgentSearchTest extends OfficeAgentTestSupport {

    @Test
    public void findsAnAgentByNameWithTheRefinesChosen() {
        DynamicOfficeAgentSearch screen = openFromGrid();
        assertEquals(0, screen.getIntent().getIntExtra("mode", -1));
        assertEquals("officeagentScreenXML", screen.getIntent().getStringExtra("chacheParam"));
        View tab = agentTab(screen);
        type(tab, R.id.fName, "Marcus");
        type(tab, R.id.lName, "Reyes");
        select((SingleSelect) ((ViewGroup) tab.findViewById(R.id.agentDynFilters)).getChildAt(0), "Spanish");

        tab.findViewById(R.id.agentSearch).performClick();

        Intent intent = nextIntent(screen);
        assertResultIntent(intent, 0);
        assertEquals("Marcus", intent.getStringExtra("fName"));
        assertEquals("Reyes", intent.getStringExtra("lName"));
        assertEquals("Spanish", intent.getStringExtra("language"));
        assertEquals("Any", intent.getStringExtra("specialty"));
        assertEquals(Arrays.asList("Marcus Reyes"), foundNames());
    }

    @Test
    public void findsAgentsNearTheCurrentLocation() {
        DynamicOfficeAgentSearch screen = openFromGrid();
        View tab = agentTab(screen);

        tab.findViewById(R.id.GPSLocator).performClick();
        waitFor("the location", () -> "Current Location".equals(text(tab, R.id.addressField)));
        tab.findViewById(R.id.agentSearch).performClick();

        Intent intent = nextIntent(screen);
        assertResultIntent(intent, 0);
        assertEquals("39.799", intent.getStringExtra("latitude"));
        assertEquals("-89.644", intent.getStringExtra("longitude"));
        assertNull(intent.getStringExtra("address"));
        assertEquals("Springfield's agents, then Chatham's", Arrays.asList("Dana Whitfield", "Marcus Reyes",
                "Priya Natarajan", "Tom Becker", "Laura Kim"), foundNames());
    }

    @Test
    public void findsAnOfficeByNameFromOurOffices() {
        DynamicOfficeAgentSearch screen = openFromFlyOut("Our Offices");
        TabHost tabs = screen.findViewById(R.id.tabhost1);
        assertEquals("OFFICE", tabs.getCurrentTabTag());
        View tab = officeTab(screen);
        type(tab, R.id.officeName, "chatham");

        tab.findViewById(R.id.officeSearch).performClick();

        Intent intent = nextIntent(screen);
        assertResultIntent(intent, 1);
        assertEquals("chatham", intent.getStringExtra("officename"));
        assertEquals("Any", intent.getStringExtra("services"));
        assertEquals(Arrays.asList("Mode Realty Chatham"), foundNames());
    }

    @Test
    public void anAmbiguousAddressIsPickedFromTheServersListAndSearchedAgain() {
        DynamicOfficeAgentSearch screen = openFromGrid();
        View tab = agentTab(screen);
        type(tab, R.id.addressField, "Main St");

        AlertDialog dialog = alertAfter(tab.findViewById(R.id.agentSearch)::performClick);
        assertEquals("Select your address", title(dialog));
        ListView rows = shadowOf(dialog).getView().findViewById(R.id.addressList);
        assertEquals("120 Main St, Chatham, IL 62629", text(row(rows, 0), android.R.id.text1));
        assertEquals("250 N Main St, Decatur, IL 62523", text(row(rows, 1), android.R.id.text1));
        shadowOf(rows).performItemClick(1);

        Intent intent = nextIntent(screen);
        assertFalse(dialog.isShowing());
        assertResultIntent(intent, 0);
        assertEquals("250", intent.getStringExtra("number"));
        assertEquals("250 N Main St", intent.getStringExtra("street"));
        assertEquals("Decatur", intent.getStringExtra("city"));
        assertEquals("IL", intent.getStringExtra("state"));
        assertEquals("62523", intent.getStringExtra("zip"));
        assertNull(intent.getStringExtra("address"));
        assertEquals(Arrays.asList("James Okafor", "Ellen Marsh"), foundNames());
    }

    @Test
    public void aCityAbroadLocksTheAddressUntilTheUsIsPickedAgain() {
        DynamicOfficeAgentSearch screen = openFromGrid();
        View agents = agentTab(screen);
        View offices = officeTab(screen);

        AlertDialog countries = alertAfter(agents.findViewById(R.id.countrySelect)::performClick);
        assertEquals("Select Country", title(countries));
        ListView countryRows = countries.getListView();
        for (int i = 0; i < countryRows.getAdapter().getCount(); i++) {
            TextView country = (TextView) row(countryRows, i);
            assertNotNull("flag of " + country.getText(), country.getCompoundDrawables()[0]);
        }
        assertEquals("Canada", text(row(countryRows, 1), android.R.id.text1));
        AlertDialog cities = alertAfter(() -> shadowOf(countries).clickOnItem(1));
        assertEquals("Select City", title(cities));
        shadowOf(cities).clickOnItem(0);

        for (View tab : new View[] {agents, offices}) {
            assertEquals("Toronto", text(tab, R.id.addressField));
            assertFalse(tab.findViewById(R.id.addressField).isEnabled());
            assertEquals(View.GONE, tab.findViewById(R.id.GPSLocator).getVisibility());
            assertEquals("CA", tab.findViewById(R.id.countrySelect).getTag());
        }
        showOfficeTab(screen);
        offices.findViewById(R.id.officeSearch).performClick();
        Intent intent = nextIntent(screen);
        assertResultIntent(intent, 1);
        assertEquals("Toronto", intent.getStringExtra("city"));
        assertEquals("CA", intent.getStringExtra("country"));
        assertNull(intent.getStringExtra("address"));
        assertEquals(Arrays.asList("Lakeside Realty Toronto"), foundNames());

        shadowOf(alertAfter(offices.findViewById(R.id.countrySelect)::performClick)).clickOnItem(0);
        for (View tab : new View[] {agents, offices}) {
            assertEquals("", text(tab, R.id.addressField));
            assertTrue(tab.findViewById(R.id.addressField).isEnabled());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.GPSLocator).getVisibility());
            assertEquals("US", tab.findViewById(R.id.countrySelect).getTag());
        }
    }

    @Test
    public void tabsCarryTheAddressOverAndShowTheBrand() {
        DynamicOfficeAgentSearch screen = openFromGrid();
        TabHost tabs = screen.findViewById(R.id.tabhost1);
        assertEquals(SearchProvider.getHomeBrand().getHeaderColor(), backgroundColor(screen.findViewById(R.id.HeaderBar)));
        type(agentTab(screen), R.id.addressField, "Springfield, IL");

        showOfficeTab(screen);

        assertEquals("OFFICE", tabs.getCurrentTabTag());
        assertEquals("Springfield, IL", text(officeTab(screen), R.id.addressField));
        TextView agent = tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.title);
        TextView office = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.title);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
                screen.getResources().getDisplayMetrics());
        assertEquals("Agent", agent.getText().toString());
        assertEquals(size, agent.getTextSize(), 0.01f);
        assertEquals(Typeface.DEFAULT, agent.getTypeface());
        assertEquals(ProjectUtil.adjustAlpha(Color.GRAY, 0.5f), backgroundColor(tabs.getTabWidget().getChildTabViewAt(0)));
        assertEquals("Office", office.getText().toString());
        assertEquals(size, office.getTextSize(), 0.01f);
        assertEquals(Typeface.DEFAULT_BOLD, office.getTypeface());
        assertFalse("the current tab is boxed",
                tabs.getTabWidget().getChildTabViewAt(1).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void searchesThatCannotRunShowAMessageAndStayOnTheScreen() {
        DynamicOfficeAgentSearch screen = openFromGrid();

        assertEquals("Please enter, First name or Last name or the address.",
                message(alertAfter(agentTab(screen).findViewById(R.id.agentSearch)::performClick)));

        showOfficeTab(screen);
        assertEquals("Please enter the Office Name or the address.",
                message(alertAfter(officeTab(screen).findViewById(R.id.officeSearch)::performClick)));

        type(officeTab(screen), R.id.officeName, "Riverside");
        assertEquals("No offices matched your search.",
                message(alertAfter(officeTab(screen).findViewById(R.id.officeSearch)::performClick)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Picks the option with that label, as the user does in the refine's drop-down. */
    private static void select(SingleSelect refine, String label) {
        Spinner spinner = (Spinner) refine.getChildAt(1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }
}
