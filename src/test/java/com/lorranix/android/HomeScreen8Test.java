package com.lorranix.android;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Location;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        ProjectUtil.updatePrefBoolParam(app, ProjectUtil.TERMS_ACCEPT_PARAM, true);
        AppLauncher launcher = Robolectric.buildActivity(AppLauncher.class).setup().get();
        Intent home = nextIntent(launcher);
        home.removeCategory("9");
        home.addCategory("8");
        HomeScreen8 screen = start(home);

        ViewGroup grid = (ViewGroup) screen.findViewById(R.id.menuItems);
        assertEquals(6, grid.getChildCount());
        ViewGroup flyOut = (ViewGroup) screen.findViewById(R.id.flyOutMenuList);
        assertTrue(flyOut.getChildCount() > 6);
        int headerColor = ((ColorDrawable) screen.findViewById(R.id.homeHeader).getBackground()).getColor();
        assertEquals(SearchProvider.getHomeBrand().getHeaderColor(), headerColor);

        ViewPager carousel = (ViewPager) screen.findViewById(R.id.propGallery);
        waitFor("the closest listings", () -> carousel.getAdapter() != null);
        assertTrue(carousel.getAdapter().getCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        screen.showDetails((View) null);
        Intent details = nextIntent(screen);
        assertEquals("AdvancedUIPropertyList", details.getAction());
        assertEquals("locationlist", details.getStringExtra("chacheParam"));
        Location building = (Location) DataDictionary.getInstance().getData("locationlist");
        assertEquals(10, building.placeCount());
    }
}
