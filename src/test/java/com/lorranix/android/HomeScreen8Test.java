/*
 * Starts home template 8 by swapping the home intent's "9" category for "8". The test checks the
 * six-item grid, the longer fly-out list, the home brand's header colour, and the carousel once
 * its adapter arrives. It then checks that showDetails hands a ten-place Location to the property
 * list under "locationlist".
 */
package com.lorranix.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Location;
import com.lorranix.android.util.DataDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other home template: HomeScreen8 built from the login answer, its carousel and its details
 * hand-off.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen8Test extends AppTestSupport {

    @Test
    public void templateEightBuildsItsMenusAndCarouselFromTheLoginAnswer() {
        Intent home = homeIntent(true, null);
        // The category alone selects the template, so both categories are swapped.
        home.removeCategory("9");
        home.addCategory("8");
        HomeScreen8 screen = start(home);

        ViewGroup grid = (ViewGroup) screen.findViewById(R.id.menuItems);
        assertEquals(6, grid.getChildCount());
        ViewGroup flyOut = (ViewGroup) screen.findViewById(R.id.flyOutMenuList);
        assertTrue(flyOut.getChildCount() > 6);
        assertEquals(SearchProvider.getHomeBrand().getHeaderColor(), backgroundColor(screen.findViewById(R.id.homeHeader)));

        ViewPager carousel = (ViewPager) screen.findViewById(R.id.propGallery);
        // The carousel fills asynchronously; the progress bar must be gone once it has items.
        waitFor("the closest listings", () -> carousel.getAdapter() != null);
        assertTrue(carousel.getAdapter().getCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // Even with a null view, details must open the property list.
        screen.showDetails((View) null);
        Intent details = nextIntent(screen);
        assertEquals("AdvancedUIPropertyList", details.getAction());
        assertEquals("locationlist", details.getStringExtra("chacheParam"));
        Location building = (Location) DataDictionary.getInstance().getData("locationlist");
        assertEquals(10, building.placeCount());
    }
}
