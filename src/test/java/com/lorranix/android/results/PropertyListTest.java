/*
 * Reaches a building's unit list the way a user does: set a location, search around it, tap result
 * row 1, which is the building, and start the intent this yields. Tests then tap unit rows and
 * pick entries from the menu's View and Area dialogs, and check each intent and the data handed
 * on. The photo and map screens get their results through a private static resultSet field, which
 * handed reads by reflection. One test builds a Location by hand and passes it under its own
 * DataDictionary key, without any search.
 */
package com.lorranix.android.results;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.HomeScreen9;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.DataDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A building's units, their next page, and the details, photo, map, area and home hand-offs (the save hand-off is in SavePropertyActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class PropertyListTest extends ResultsTestSupport {

    /**
     * The building's street; each unit row shows it after the unit number.
     */
    private static final String BUILDING = "401 E Capitol Ave";

    @Test
    public void aBuildingListsItsUnitsAndShowsMoreOnRequest() {
        SearchResults results = searchNearby();
        tapRow(results.findViewById(R.id.ResultList), 1);
        Intent toUnits = nextIntent(results);
        assertEquals("AdvancedUIPropertyList", toUnits.getAction());
        // searchpos is the building's row in the results.
        assertEquals(1, toUnits.getIntExtra("searchpos", -1));
        // Under this intent's cache key the data is the building itself, a Location.
        assertEquals(BUILDING, ((Location) DataDictionary.getInstance()
                .getData(toUnits.getStringExtra("chacheParam"))).getStreet());

        PropertyList units = start(toUnits);
        ListView list = units.findViewById(R.id.ResultList);
        // 11 rows: the 10 loaded units plus a "show more" row at index 10 that counts 10 of 14.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("$149,000", text(row(list, 0), R.id.price));
        assertEquals("Unit 101, " + BUILDING, text(row(list, 0), R.id.street));
        assertEquals("Show more units (10 of 14)", ((TextView) row(list, 10)).getText().toString());

        // Tapping the "show more" row loads the rest later, so the test polls until the count
        // reaches 10 + 4 = 14.
        tapRow(list, 10);
        waitFor("the next page of units", () -> unitList(units).getAdapter().getCount() == 14);
        assertEquals("Unit 407, " + BUILDING, text(row(unitList(units), 13), R.id.street));
    }

    @Test
    public void aUnitIsHandedOnToItsDetails() {
        PropertyList units = openBuilding();
        // Row 3 becomes unitpos 3, and searchpos still names the building's row 1.
        tapRow(unitList(units), 3);

        Intent details = nextIntent(units);
        assertEquals("ResultDetail", details.getAction());
        assertEquals(1, details.getIntExtra("searchpos", -1));
        assertEquals(3, details.getIntExtra("unitpos", -1));
        PlaceResults results = (PlaceResults) DataDictionary.getInstance().getData(details.getStringExtra("chacheParam"));
        // The details screen's result set is the whole search: place 1 is the building and its
        // place 3 the tapped unit.
        assertEquals("3104", ((Property) results.getPlace(1).getPlace(3)).getPropertyId());
    }

    @Test
    public void photoAndMapViewsGetTheLoadedUnits() throws Exception {
        PropertyList units = openBuilding();

        // Choice 1 of the View dialog opens the photo screen.
        pickView(units, 1);
        Intent photo = nextIntent(units);
        assertEquals(PhotoView.class.getName(), photo.getComponent().getClassName());
        assertEquals(0, photo.getIntExtra("searchtype", -1));
        PlaceResults photos = handed(PhotoView.class);
        // Only the 10 loaded units are handed on, not the whole building.
        assertEquals(10, photos.placeCount());
        assertEquals("3101", ((Property) photos.getPlace(0)).getPropertyId());

        pickView(units, 2);
        Intent map = nextIntent(units);
        assertEquals(SearchMapper.class.getName(), map.getComponent().getClassName());
        // The map gets the building as one place, which carries its 10 loaded units.
        AbstractPlace mapped = handed(SearchMapper.class).getPlace(0);
        assertEquals(BUILDING, mapped.getStreet());
        assertEquals(10, mapped.placeCount());
    }

    /** A building handed on without the result set it came from: a restricted unit and one without a number. */
    @Test
    public void aBuildingWithoutItsResultSetListsItsUnits() {
        // A hand-built Location with two listings fetched by id, stored under a key of its own.
        Location building = new Location(0);
        for (String id : new String[]{"1013", "1001"}) {
            building.addPlace(new Property(SearchProvider.getInstance(app).getPropertyDetail(id)));
        }
        DataDictionary.getInstance().putData("building", building);
        // The intent has no searchpos, so the screen takes the building straight from the key.
        PropertyList units = start(new Intent(app, PropertyList.class).putExtra("chacheParam", "building"));

        // For the first unit the listing info block is hidden.
        assertEquals(View.GONE, row(unitList(units), 0).findViewById(R.id.listinginfoLayout).getVisibility());
        // The second unit's street is shown without the "Unit" prefix.
        assertEquals("1624 S Glenwood Ave", text(row(unitList(units), 1), R.id.street));
    }

    @Test
    public void theMenuOffersTheAreaAndTheWayHome() {
        PropertyList units = openBuilding();

        pickMenu(units, "Area");
        AlertDialog area = latestDialog();
        assertEquals("Area Overview", title(area));
        // The Area dialog has 5 entries; entry 1 starts a rental search.
        assertEquals(5, area.getListView().getAdapter().getCount());
        shadowOf(area).clickOnItem(1);
        Intent rentals = nextIntent(units);
        assertEquals("AddressValidateAndSearch", rentals.getAction());
        // The rental search uses search type 11, switches the provider to FOR_RENT, and takes the
        // building's number and zip as its address.
        assertEquals(11, rentals.getIntExtra("searchtype", -1));
        assertEquals("FOR_RENT", SearchProvider.getInstance().getApplication());
        Map<String, String> where = SearchProvider.getInstance().getSearchParams();
        assertEquals("401", where.get("number"));
        assertEquals("62701", where.get("zip"));

        pickMenu(units, "Home");
        Intent home = nextIntent(units);
        assertEquals("Home", home.getAction());
        // The Home intent carries the home template's category, and the package manager resolves
        // it to HomeScreen9.
        assertTrue(home.hasCategory(units.getString(R.string.home_template)));
        assertEquals(HomeScreen9.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        // Going home finishes the unit list.
        assertTrue(units.isFinishing());
    }

    /** A search from the home screen's location button, standing by 815 S 2nd St: the building is row 1. */
    private SearchResults searchNearby() {
        // The location is set before the search so that the location button searches around this
        // point.
        setLocation(39.7930, -89.6505);
        return searchAroundHere();
    }

    /**
     * The same path as the first test, without its checks.
     */
    private PropertyList openBuilding() {
        SearchResults results = searchNearby();
        tapRow(results.findViewById(R.id.ResultList), 1);
        return start(nextIntent(results));
    }

    private static ListView unitList(PropertyList units) {
        return units.findViewById(R.id.ResultList);
    }

    /** Picks a choice of the menu's View dialog: 1 photo, 2 map. */
    private void pickView(PropertyList units, int choice) {
        pickMenu(units, "View");
        shadowOf(latestDialog()).clickOnItem(choice);
    }

    /** The result set a screen that is not written here was handed before it was started. */
    private static PlaceResults handed(Class<?> screen) throws Exception {
        // getDeclaredField looks only at the given class and throws if the field is absent;
        // get(null) works because the field is static.
        Field resultSet = screen.getDeclaredField("resultSet");
        resultSet.setAccessible(true);
        return (PlaceResults) resultSet.get(null);
    }
}
