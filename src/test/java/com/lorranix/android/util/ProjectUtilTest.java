/*
 * Checks three ProjectUtil helpers with fixed input: the contact sheet opened without a brand, the
 * one-line text of a geocoded Address, and the point-list simplifier.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.graphics.Point;
import android.location.Address;
import android.view.View;
import android.widget.TextView;

import com.lorranix.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** ProjectUtil's contact sheet without a brand, the display address of a geocoded address and the shape simplifier. */
@RunWith(RobolectricTestRunner.class)
public class ProjectUtilTest {

    @Test
    public void aContactSheetWithoutABrandSaysThereIsNoContact() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The two null arguments leave the sheet with no brand, and the sheet is then read from
        // the latest dialog's decor view.
        ProjectUtil.displayContactDialog(screen, null, null, "SR");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("No contact information available.", ((TextView) sheet.findViewById(R.id.subText)).getText().toString());
    }

    @Test
    public void theDisplayAddressJoinsEveryLine() {
        Address geocoded = new Address(Locale.US);
        geocoded.setAddressLine(0, "401 E Capitol Ave");
        geocoded.setAddressLine(1, "Springfield, IL 62701");
        // Lines are joined by a bare comma with no space, while the second line keeps its own
        // inner comma.
        assertEquals("401 E Capitol Ave,Springfield, IL 62701", ProjectUtil.getDisplayAddress(geocoded));
    }

    @Test
    public void aShapeKeepsEachPointFartherThanEpsilonFromItsLine() {
        // With epsilon 1, (3,0) lies exactly on the line from (2,0) to (4,0), at distance 0, so it
        // is the only point the expected list drops. (1,5) lies 5 from the line (0,0)-(4,0) and is
        // kept.
        assertEquals(Arrays.asList(new Point(0, 0), new Point(1, 5), new Point(2, 0), new Point(4, 0)),
                ProjectUtil.compressPoints(Arrays.asList(new Point(0, 0), new Point(1, 5), new Point(2, 0),
                        new Point(3, 0), new Point(4, 0)), 1));
    }
}
