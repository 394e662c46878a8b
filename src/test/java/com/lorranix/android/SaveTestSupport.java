package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.lib.R;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

/** Helpers of the save tests: a "Homes Near Me" search, the save screens' answers, the saved list. */
public abstract class SaveTestSupport extends AppTestSupport {

    /** Taps "Homes Near Me" on the home grid and returns the results screen once it lists. */
    protected SearchResults searchNearMe() {
        HomeActivity home = launchHome(true);
        home.findViewById(R.id.r1c1).performClick();
        return listed(start(nextIntent(home)));
    }

    /** Waits until the screen's result list shows rows. */
    protected <T extends Activity> T listed(T screen) {
        waitFor("the rows of " + screen.getClass().getSimpleName(), () -> {
            ListView list = screen.findViewById(R.id.ResultList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return screen;
    }

    /** Types the name into the save screen's name field, taps save and returns the answer. */
    protected AlertDialog saveAs(Activity screen, String name) {
        ((TextView) screen.findViewById(R.id.saveName)).setText(name);
        return alertAfter(screen.findViewById(R.id.saveButton)::performClick);
    }

    /** The search saved under that name, or null. */
    protected SavedSearch savedSearch(String name) {
        for (SavedSearch each : savedList().getSearchList()) {
            if (name.equals(each.getName())) {
                return each;
            }
        }
        return null;
    }

    /** The listing saved under that name, or null. */
    protected SavedProperty savedProperty(String name) {
        for (SavedProperty each : savedList().getPropertiesList()) {
            if (name.equals(each.getName())) {
                return each;
            }
        }
        return null;
    }
}
