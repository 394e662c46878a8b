package com.lorranix.android.results;

import android.content.Intent;

import com.lorranix.android.AppTestSupport;
import com.lorranix.android.HomeActivity;
import com.lorranix.android.lib.R;

/** Drives the results screens: a search typed on the home screen, or the home screen's location button. */
public abstract class ResultsTestSupport extends AppTestSupport {

    /** Logs in, types the address into the home screen's search bar and taps search. */
    protected HomeActivity searchOnHome(String address) {
        HomeActivity home = launchHome(true);
        searchFrom(home, address);
        return home;
    }

    /** Opens the results screen the intent asks for and waits until its search has answered. */
    protected SearchResults openResults(Intent intent) {
        SearchResults results = start(intent);
        waitFor("the search to answer", () -> results.findViewById(R.id.ResultList) != null || alertShown());
        return results;
    }

    /** The results screen of an address search typed on the home screen. */
    protected SearchResults searchFor(String address) {
        return openResults(nextIntent(searchOnHome(address)));
    }

    /** The results screen of the home screen's location button, searching around the GPS fix. */
    protected SearchResults searchAroundHere() {
        HomeActivity home = launchHome(true);
        home.findViewById(R.id.GPSLocator).performClick();
        return openResults(nextIntent(home));
    }
}
