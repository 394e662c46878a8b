/*
 * Drives the home screen's closest-listings carousel, a ViewPager: paging checked against a
 * separately run search, the timed auto-advance and its wrap, what a tap hands the next screen
 * through DataDictionary, the first load on a late fix, a swipe cancelling auto-advance, and the
 * spinner after a rebuild. Searches and timers post back to the main looper, so checks go through
 * waitFor.
 */
package com.lorranix.android;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.DataDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The closest-properties carousel: pages (also after a late GPS fix), auto-advance, taps, and no spinner on an empty tab when the home is rebuilt on resume. */
@RunWith(RobolectricTestRunner.class)
public class HomeCarouselTest extends HomeTestSupport {

    private static ViewPager pager(HomeScreen9 home) {
        return home.findViewById(R.id.propGallery);
    }

    @Test
    public void closestListingsArePagesThatAdvanceAndOpenOnTap() {
        HomeScreen9 home = home();
        ViewPager pager = pager(home);
        PlaceResults nearby = new PlaceResults();
        // Repeats the search into a fresh result holder so the page count can be compared; page 0
        // is expected to be a building and page 1 a single listing.
        SearchProvider.getInstance().search(16, 0, nearby, 10);
        assertEquals(nearby.placeCount(), pager.getAdapter().getCount());
        AbstractPlace building = nearby.getPlace(0);
        AbstractPlace listing = nearby.getPlace(1);
        assertTrue(building instanceof Location);
        assertTrue(listing instanceof Property);
        assertNotNull(page(pager, R.id.street, building.getStreet()));

        // The first advance comes without input; jumping to the last page then shows the next
        // advance wraps to page 0 instead of stopping.
        waitFor("the carousel to advance", () -> pager.getCurrentItem() == 1);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor("the carousel to wrap to the first page", () -> pager.getCurrentItem() == 0);

        // A building page opens the unit list, handed through DataDictionary under the key named
        // in the chacheParam extra; its count must match getLocationView for that building.
        page(pager, R.id.street, building.getStreet()).performClick();
        Intent units = nextIntent(home);
        assertAction("AdvancedUIPropertyList", units);
        assertEquals("locationlist", units.getStringExtra("chacheParam"));
        Location shown = (Location) DataDictionary.getInstance().getData("locationlist");
        assertEquals(building.getStreet(), shown.getStreet());
        assertEquals(SearchProvider.getInstance().getLocationView(building, 0, 0, 16).length, shown.placeCount());

        pager.setCurrentItem(1);
        page(pager, R.id.street, listing.getStreet()).performClick();
        // A listing page opens the detail screen at its own position, 1, with the whole result set
        // cached under searchresults.
        Intent detail = nextIntent(home);
        assertAction("ResultDetail", detail);
        assertEquals(1, detail.getIntExtra("searchpos", -1));
        PlaceResults handed = (PlaceResults) DataDictionary.getInstance().getData("searchresults");
        assertEquals(listing.getStreet(), handed.getPlace(1).getStreet());
    }

    @Test
    public void closestListingsLoadWhenTheFirstGpsFixArrives() {
        // With no fix when the home is built, results stay null and the pager invisible until
        // simulateLocation delivers one.
        clearLocation();
        HomeScreen9 home = loaded(homeController(null).get());
        assertNull(home.results);
        assertEquals(View.INVISIBLE, pager(home).getVisibility());

        gps().simulateLocation(fix(39.7990, -89.6440));
        waitFor("the closest listings", () -> pager(home).getVisibility() == View.VISIBLE);
        assertTrue(pager(home).getAdapter().getCount() > 0);
    }

    @Test
    public void swipingTheCarouselStopsTheAutoAdvance() {
        HomeScreen9 home = home();
        ViewPager pager = pager(home);
        // A non-null scroll means auto-advance is running; the swipe must clear it.
        assertNotNull(home.scroll);

        long now = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // A leftward drag: down near the right edge, two moves, up near the left edge, with events
        // 20 ms apart (0, 20, 40, 60).
        float[] xs = {pager.getWidth() - 10f, pager.getWidth() / 2f, 20f, 10f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, actions[i], xs[i], y, 0));
        }
        assertNull(home.scroll);
    }

    @Test
    public void emptyClosestTabShowsNoSpinnerWhenTheHomeIsRebuilt() {
        // At 0, 0 the search finds no places, so the closest tab is empty and the pager stays
        // invisible.
        setLocation(0, 0);
        ActivityController<HomeScreen9> first = homeController(null);
        HomeScreen9 home = loaded(first.get());
        assertEquals(0, home.results.getTotalPlaces());
        assertEquals(View.INVISIBLE, pager(home).getVisibility());
        View firstSpinner = home.findViewById(R.id.progressBar);

        first.pause();
        HomeScreen9 signIn = signInByLink();
        assertTrue(signIn.isFinishing());
        first.resume();

        // Resume rebuilds the layout, so the spinner is looked up again inside
        // dynamicListingsLayout; it must be a new view, hidden with GONE.
        View rebuiltSpinner = home.findViewById(R.id.dynamicListingsLayout).findViewById(R.id.progressBar);
        assertNotSame("the screen is rebuilt from the new menu", firstSpinner, rebuiltSpinner);
        assertEquals(View.GONE, rebuiltSpinner.getVisibility());
    }
}
