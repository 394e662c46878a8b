/*
 * Starts PhotoShow with a Property passed through its static setProperty before the activity is
 * built, since the intent names only the class. Each Property is made from SearchProvider's
 * details for a listing id. In portrait the photos fill the list and the pager has no adapter;
 * under the "land" qualifier it is the other way round. The info card is read from the window's
 * decor view. The last test clears the property and checks that the saved state has no position
 * key.
 */
package com.lorranix.android.results;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** PhotoShow's photos in a list (portrait) or a pager (landscape), and its info card. */
@RunWith(RobolectricTestRunner.class)
public class PhotoShowTest extends ResultsTestSupport {

    @Test
    public void portraitListsThePhotosOverTheInfoCard() {
        PhotoShow show = showPhotosOf("1001");

        ListView photos = show.findViewById(R.id.photosList);
        // Listing 1001 has 5 photos, one list row each.
        assertEquals(5, photos.getAdapter().getCount());
        View first = row(photos, 0);
        // AQuery keeps the requested image URL under TAG_URL; the check matches the photo's name
        // parameter, followed by a width parameter.
        assertTrue(String.valueOf(first.findViewById(R.id.listingPhoto).getTag(AQuery.TAG_URL))
                .contains("name=listing-1001-1&width="));
        // In portrait the pager stays without an adapter, so the photos are shown only once.
        assertNull(show.<ViewPager>findViewById(R.id.photos).getAdapter());
        // The address card puts the street and the city line on two lines.
        assertEquals("1624 S Glenwood Ave\nSpringfield, IL 62704", card(show, R.id.address));
        assertEquals("$189,900, 3 beds,2+ baths,1,640 sq.ft.", card(show, R.id.priceBedsBaths));
        assertEquals(View.VISIBLE, show.findViewById(R.id.listerLayout).getVisibility());
        assertTrue(card(show, R.id.lister).startsWith("Listing data courtesy of the Capital Area MLS."));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePagesThroughThePhotosAndHidesAListerNotAskedFor() {
        PhotoShow show = showPhotosOf("1026");

        // Listing 1026 has 7 photos, one page each.
        assertEquals(7, show.<ViewPager>findViewById(R.id.photos).getAdapter().getCount());
        assertNull(show.<ListView>findViewById(R.id.photosList).getAdapter());
        assertEquals("$689,000, 3 beds,2+ baths,1,900 sq.ft.", card(show, R.id.priceBedsBaths));
        // For this listing the lister block is hidden.
        assertEquals(View.GONE, show.findViewById(R.id.listerLayout).getVisibility());
    }

    @Test
    public void withoutAPropertyTheScreenSavesItsStateWithoutAPosition() {
        // The static property is cleared so the screen starts with none.
        PhotoShow.setProperty(null);
        Bundle state = new Bundle();
        // setup() runs the activity up to resumed, and then its state is saved into the bundle.
        Robolectric.buildActivity(PhotoShow.class).setup().saveInstanceState(state);
        assertFalse(state.containsKey("PhotoView.position"));
    }

    private PhotoShow showPhotosOf(String propId) {
        // The property must be set before start, because the screen reads it from the static
        // field.
        PhotoShow.setProperty(new Property(SearchProvider.getInstance(app).getPropertyDetail(propId)));
        return start(new Intent(app, PhotoShow.class));
    }

    private static String card(PhotoShow show, int id) {
        // The card is looked up from the decor view, so it is found wherever it sits in the
        // window.
        return text(show.getWindow().getDecorView(), id);
    }
}
