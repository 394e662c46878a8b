/*
 * Tests SearchProvider directly, without screens. Before each test the app is initialised from an
 * AppLauncher activity that is built but not run, the provider logs in, and
 * GPSManager.currentLocation is set so location searches have a position. Each test calls search
 * with a search type, a page, a result set to fill and a page size, then inspects the
 * PlaceResults; others fill a Location or Property on demand. The error test clears the location,
 * then sets an unknown address, then stops the server, so each step's error comes from that step.
 */
package com.lorranix.android.data;

import com.lorranix.android.AppLauncher;
import com.lorranix.android.AppTestSupport;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the data layer that every search rests on: paging, sorting, buildings and their
 * units, listings filled on demand, and the errors the screens report.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest extends AppTestSupport {
    /**
     * The provider singleton after login; its sort option and advanced parameters persist from one
     * search call to the next.
     */
    private SearchProvider provider;

    @Before
    public void logIn() {
        // get() without setup only constructs the activity, giving initApp a context without
        // running its lifecycle.
        ProjectUtil.initApp(Robolectric.buildActivity(AppLauncher.class).get());
        provider = SearchProvider.getInstance();
        assertNotNull(provider.login("guid-1", "", 2, "moderealty", 1));
        // The searches read this static field for the current position.
        GPSManager.currentLocation = new GPSManager().getBestLastKnownLocation(app);
    }

    /**
     * Takes the first space-separated token and strips non-digits: "$149,000 - $329,000" gives
     * "$149,000", then 149000, so a building is ranked by its lowest price.
     */
    private static long price(AbstractPlace place) {
        return Long.parseLong(place.getPrice().split(" ")[0].replaceAll("\\D", ""));
    }

    @Test
    public void pagesAddUpInOneResultSet() {
        PlaceResults results = new PlaceResults();
        provider.search(16, 0, results, 5);
        // Passing currentPage + 1 (here 1) with the same result set appends the second page: 5 + 5
        // gives 10 places.
        provider.search(16, results.getCurrentPage() + 1, results, 5);

        assertEquals(1, results.getCurrentPage());
        assertEquals(10, results.placeCount());
        assertTrue(results.getTotalPlaces() > 10);
        Set<String> streets = new HashSet<String>();
        for (int i = 0; i < results.placeCount(); i++) {
            streets.add(results.getPlace(i).getAddress());
            // _myIndex must match the position across both pages, so the appended places are
            // numbered 5 to 9, continuing the first page.
            assertEquals(i, results.getPlace(i)._myIndex);
        }
        // Ten distinct addresses show that the second page repeats nothing from the first.
        assertEquals(10, streets.size());
    }

    @Test
    public void sortOptionOrdersTheSearch() {
        // Distance ascending is the default before any sort is chosen.
        assertEquals("DISTANCE_ASCENDING", provider.getCurrentSortOption().getValue());
        // The sort is chosen by its label; the search parameters then carry the matching value.
        provider.setSortOption("Price (high to low)");
        PlaceResults results = new PlaceResults();
        provider.search(16, 0, results, 10);
        // Each place is compared with the one before it, so a result set of zero or one place
        // passes trivially.
        for (int i = 1; i < results.placeCount(); i++) {
            assertTrue(price(results.getPlace(i - 1)) >= price(results.getPlace(i)));
        }
        assertEquals("PRICE_DESCENDING", results.getSearchParameters().get("sort"));
        assertEquals("FOR_SALE", results.getSearchParameters().get("applicationType"));
    }

    @Test
    public void buildingsBecomeLocationsWhoseUnitsLoadByPage() {
        PlaceResults results = new PlaceResults();
        provider.search(16, 0, results, 10);
        Location building = null;
        // The loop stops at the first Location, the first building in the results.
        for (int i = 0; i < results.placeCount() && building == null; i++) {
            if (results.getPlace(i) instanceof Location) {
                building = (Location) results.getPlace(i);
            }
        }
        assertNotNull(building);
        // A building from a search starts without its units; forwardFill loads the first 10.
        assertTrue(building.needsData());
        building.forwardFill();
        assertFalse(building.needsData());
        assertEquals(10, building.placeCount());
        // Page 1 with a page size of 16 returns the units not yet loaded, so a building of 14
        // units gives 14 - 10 = 4.
        Property[] next = provider.getLocationView(building, building._myIndex, 1, 16);
        assertEquals(building.getTotalPlaces() - 10, next.length);
        assertEquals(building.getBrand(), results.getBrand());
    }

    @Test
    public void listingMadeFromItsIdIsFilledOnDemand() {
        // A listing known only by its id needs data until forwardFill fetches its details and
        // photos.
        Property listing = new Property(false);
        listing.setId("1001");
        assertTrue(listing.needsData());
        listing.forwardFill();
        assertFalse(listing.needsData());
        assertNotNull(listing.getStreet());
        assertTrue(listing.getImageCount() > 0);
    }

    @Test
    public void errorsMarkTheResultsAndKeepTheServerMessage() {
        // Without a location, search type 0 fails and the status code is kept in a static field of
        // DataProvider.
        GPSManager.currentLocation = null;
        PlaceResults noLocation = new PlaceResults();
        provider.search(0, 0, noLocation, 10);
        assertTrue(noLocation.isError());
        assertEquals("01001", DataProvider.getLastStatusCode());

        // The address parameter stays on the provider, so the next search of type 2 uses it.
        provider.setAdvancedSearchParams("address", "Springfield Nowhere Lane");
        PlaceResults unknownStreet = new PlaceResults();
        provider.search(2, 0, unknownStreet, 10);
        assertTrue(unknownStreet.isError());
        assertEquals("01006", DataProvider.getLastStatusCode());

        // Once the server is stopped the error text is the connection message, not a status code
        // from a server answer.
        server.stop();
        PlaceResults unreachable = new PlaceResults();
        provider.search(2, 0, unreachable, 10);
        assertTrue(unreachable.isError());
        assertEquals("Could not connect to server, Please try again later.", DataProvider.getLastError());
    }
}
