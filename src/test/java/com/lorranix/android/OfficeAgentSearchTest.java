package com.lorranix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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

/** Issue 7 jobs 1-5: agents and offices by name, place and location, a city abroad, the tabs, no input. */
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
        choose((SingleSelect) ((ViewGroup) tab.findViewById(R.id.agentDynFilters)).getChildAt(0), "Spanish");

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

        AlertDialog dialog = clickForDialog(tab.findViewById(R.id.agentSearch));
        assertEquals("Select your address", shadowOf(dialog).getTitle().toString());
        ListView rows = shadowOf(dialog).getView().findViewById(R.id.addressList);
        assertEquals("120 Main St, Chatham, IL 62629", rowText(rows.getAdapter(), 0, rows));
        assertEquals("250 N Main St, Decatur, IL 62523", rowText(rows.getAdapter(), 1, rows));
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

        AlertDialog countries = clickForDialog(agents.findViewById(R.id.countrySelect));
        assertEquals("Select Country", shadowOf(countries).getTitle().toString());
        ListView countryRows = countries.getListView();
        for (int i = 0; i < countryRows.getAdapter().getCount(); i++) {
            TextView row = (TextView) countryRows.getAdapter().getView(i, null, countryRows);
            assertNotNull("flag of " + row.getText(), row.getCompoundDrawables()[0]);
        }
        assertEquals("Canada", rowText(countryRows.getAdapter(), 1, countryRows));
        AlertDialog cities = pickForDialog(countries, 1);
        assertEquals("Select City", shadowOf(cities).getTitle().toString());
        shadowOf(cities).clickOnItem(0);

        for (View tab : new View[] {agents, offices}) {
            assertEquals("Toronto", text(tab, R.id.addressField));
            assertFalse(tab.findViewById(R.id.addressField).isEnabled());
            assertEquals(View.GONE, tab.findViewById(R.id.GPSLocator).getVisibility());
            assertEquals("CA", tab.findViewById(R.id.countrySelect).getTag());
        }
        TabHost tabs = screen.findViewById(R.id.tabhost1);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        offices.findViewById(R.id.officeSearch).performClick();
        Intent intent = nextIntent(screen);
        assertResultIntent(intent, 1);
        assertEquals("Toronto", intent.getStringExtra("city"));
        assertEquals("CA", intent.getStringExtra("country"));
        assertNull(intent.getStringExtra("address"));
        assertEquals(Arrays.asList("Lakeside Realty Toronto"), foundNames());

        shadowOf(clickForDialog(offices.findViewById(R.id.countrySelect))).clickOnItem(0);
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
        assertEquals(SearchProvider.getHomeBrand().getHeaderColor(),
                ((ColorDrawable) screen.findViewById(R.id.HeaderBar).getBackground()).getColor());
        type(agentTab(screen), R.id.addressField, "Springfield, IL");

        tabs.getTabWidget().getChildTabViewAt(1).performClick();

        assertEquals("OFFICE", tabs.getCurrentTabTag());
        assertEquals("Springfield, IL", text(officeTab(screen), R.id.addressField));
        TextView agent = tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.title);
        TextView office = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.title);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
                screen.getResources().getDisplayMetrics());
        assertEquals("Agent", agent.getText().toString());
        assertEquals(size, agent.getTextSize(), 0.01f);
        assertEquals(Typeface.DEFAULT, agent.getTypeface());
        assertEquals(ProjectUtil.adjustAlpha(Color.GRAY, 0.5f),
                ((ColorDrawable) tabs.getTabWidget().getChildTabViewAt(0).getBackground()).getColor());
        assertEquals("Office", office.getText().toString());
        assertEquals(size, office.getTextSize(), 0.01f);
        assertEquals(Typeface.DEFAULT_BOLD, office.getTypeface());
        assertFalse("the current tab is boxed",
                tabs.getTabWidget().getChildTabViewAt(1).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void searchesThatCannotRunShowAMessageAndStayOnTheScreen() {
        DynamicOfficeAgentSearch screen = openFromGrid();
        TabHost tabs = screen.findViewById(R.id.tabhost1);

        assertEquals("Please enter, First name or Last name or the address.",
                message(clickForDialog(agentTab(screen).findViewById(R.id.agentSearch))));

        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("Please enter the Office Name or the address.",
                message(clickForDialog(officeTab(screen).findViewById(R.id.officeSearch))));

        type(officeTab(screen), R.id.officeName, "Riverside");
        assertEquals("No offices matched your search.",
                message(clickForDialog(officeTab(screen).findViewById(R.id.officeSearch))));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Picks the dialog's row and returns the dialog that follows. */
    private AlertDialog pickForDialog(AlertDialog dialog, int row) {
        AlertDialog before = latestDialog();
        shadowOf(dialog).clickOnItem(row);
        waitFor("the next dialog", () -> latestDialog() != before && latestDialog().isShowing());
        return latestDialog();
    }

    /** Picks the option with that label, as the user does in the refine's drop-down. */
    private static void choose(SingleSelect refine, String label) {
        Spinner spinner = (Spinner) refine.getChildAt(1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private static String rowText(Adapter adapter, int position, ViewGroup parent) {
        View row = adapter.getView(position, null, parent);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
