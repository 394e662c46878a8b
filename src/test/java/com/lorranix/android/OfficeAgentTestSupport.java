package com.lorranix.android;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.DynamicOfficeAgentSearch;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.Response;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Helpers of the office and agent search tests: the screen opened from the menu, its tabs, its answer. */
public abstract class OfficeAgentTestSupport extends AppTestSupport {

    /** Opens the search from the home grid's "Find an Agent" item. */
    protected DynamicOfficeAgentSearch openFromGrid() {
        HomeActivity home = launchHome(true);
        home.findViewById(R.id.r2c2).performClick();
        return start(nextIntent(home));
    }

    /** Opens the search from the fly-out menu's item of that name. */
    protected DynamicOfficeAgentSearch openFromFlyOut(String name) {
        HomeActivity home = launchHome(true);
        chooseFlyOut(home, name);
        return start(nextIntent(home));
    }

    protected static View agentTab(DynamicOfficeAgentSearch screen) {
        return screen.findViewById(R.id.tab1);
    }

    protected static View officeTab(DynamicOfficeAgentSearch screen) {
        return screen.findViewById(R.id.tab2);
    }

    /** Taps the Office tab's indicator. */
    protected static void showOfficeTab(DynamicOfficeAgentSearch screen) {
        TabHost tabs = screen.findViewById(R.id.tabhost1);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
    }

    protected static void type(View tab, int field, String text) {
        ((EditText) tab.findViewById(field)).setText(text);
    }

    /** The names of the agents or offices the search handed on to the results screen. */
    protected static List<String> foundNames() {
        Response answer = (Response) DataDictionary.getInstance().getData("agentofficeResults");
        List<String> names = new ArrayList<String>();
        for (ContactInfo contact : answer.getContacts()) {
            names.add(contact.getName());
        }
        return names;
    }

    /** Checks the results screen is asked for with the answer cached for it, from that tab. */
    protected static void assertResultIntent(Intent intent, int mode) {
        assertEquals("OfficeAgentSearchResult", intent.getAction());
        assertEquals(mode, intent.getIntExtra("mode", -1));
        assertEquals("agentofficeResults", intent.getStringExtra("chacheParam"));
    }
}
