package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.SearchResults;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the save tests: a "Homes Near Me" search, the save screens' alerts, the saved list. */
public abstract class SaveTestSupport extends AppTestSupport {

    /** Taps "Homes Near Me" on the home grid and returns the results screen once it lists. */
    protected SearchResults searchNearMe() {
        HomeActivity home = launchHome(true);
        home.findViewById(R.id.r1c1).performClick();
        SearchResults results = start(nextIntent(home));
        waitFor("the search results", () -> {
            ListView list = results.findViewById(R.id.ResultList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return results;
    }

    /** Types the name into the save screen's name field, taps save and returns the answer. */
    protected AlertDialog saveAs(Activity screen, String name) {
        ((TextView) screen.findViewById(R.id.saveName)).setText(name);
        return clickForAlert(screen.findViewById(R.id.saveButton));
    }

    /** Clicks the view and returns the alert, other than a progress dialog, that it leads to. */
    protected AlertDialog clickForAlert(View view) {
        AlertDialog before = latestDialog();
        view.performClick();
        waitFor("an alert", () -> latestDialog() != before && !(latestDialog() instanceof ProgressDialog)
                && latestDialog().isShowing());
        return latestDialog();
    }

    protected static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    protected static void pressOk(AlertDialog alert) {
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    protected SavedData savedList() {
        SavedData saved = SearchProvider.getInstance().getSavedSearchListNew().getSaveddata();
        assertNotNull("the saved list", saved);
        return saved;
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
