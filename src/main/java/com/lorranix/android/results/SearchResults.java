/*
 * Runs the search the screen is started for and lists the places found. onCreate clears
 * CombinedResultScreen's results, runs the base setup and, when a provider exists, starts a
 * SearchRunnable that searches page 0 of searchType into a fresh PlaceResults. When loading
 * finishes, the results go to CombinedResultScreen and to this screen, and the list is built
 * unless checkErrorConditions returns true. A tap records the position, fills any missing data
 * through another SearchRunnable, then opens a detail or unit-list screen, passing the data by a
 * DataDictionary key in the intent extras.
 */
package com.lorranix.android.results;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.SAListingsAdapter;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the search it is started for and lists the places found. A listing opens its details and
 * a building opens the list of its units.
 */
public class SearchResults extends SearchResultsBase implements ISearchResultsList {

    /**
     * Static, so it is shared by every instance; it is set before the search runs, so a failed
     * search still updates it.
     */
    private static int lastSearchType;

    /**
     * The type of the last search this screen ran.
     */
    public static int getSearchType() {
        return lastSearchType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Drops the previous search's results before this screen's search starts.
        CombinedResultScreen.searchResults = null;
        super.onCreate(savedInstanceState);
        FLURRY_LOG_TAG = "01-Search Results List View";
        CURRENT_VIEW = LIST_VIEW_ID;
        // Without a provider the screen returns here with no content view set.
        if (searchprovider == null) {
            return;
        }
        // Copied into finals so the anonymous runnable can read them.
        final int typeToRun = searchType;
        lastSearchType = typeToRun;
        int perPage = getIntent().getIntExtra("resultsPerPage", -1);
        // A missing extra (-1), zero or any negative value falls back to RESULT_SIZE.
        final int pageSize = perPage > 0 ? perPage : RESULT_SIZE;
        SearchRunnable search = new SearchRunnable(this, 1, "Searching...", true) {
            private final PlaceResults found = new PlaceResults();

            @Override
            protected void doSearch() {
                // Always requests page 0, filling the runnable's own PlaceResults.
                searchprovider.search(typeToRun, 0, found, pageSize);
            }

            @Override
            protected void doneLoading() {
                // The results are published before the error check, so CombinedResultScreen and
                // this screen hold them even when the search failed.
                CombinedResultScreen.searchResults = found;
                CombinedResultScreen.currentLocationIndex = 0;
                SearchResults.this.currentPosition = 0;
                SearchResults.this.results = found;
                // A true return means an error condition, in which case the list is never built.
                if (!checkErrorConditions()) {
                    continueBuildingUI();
                    onScreenDone();
                }
            }
        };
        search.go();
    }

    @Override
    protected void continueBuildingUI() {
        // Inflated only after loading, because the adapter below needs the results.
        setContentView(R.layout.search_results);
        addHeaderBar();
        findViewById(R.id.headerBackAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(R.id.ResultList);
        list.setAdapter(new SAListingsAdapter(results, brandConfig, this, R.layout.location_item_v2));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both indexes are updated before handleItemSelect runs, so the opened screen's
                // position matches the tap.
                currentPosition = position;
                CombinedResultScreen.currentLocationIndex = position;
                handleItemSelect(position);
            }
        });
    }

    /**
     * Opens the place at position, fetching its data first when it still needs it.
     */
    protected void handleItemSelect(final int position) {
        // Null for a position outside the loaded places, in which case the tap is ignored.
        final AbstractPlace p = results.getPlace(position);
        if (p == null) {
            return;
        }
        if (p.needsData()) {
            // forwardFill runs in doSearch, and showDetails runs only in doneLoading, after the
            // fill has finished.
            SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving information...") {
                @Override
                protected void doSearch() {
                    p.forwardFill();
                }

                @Override
                protected void doneLoading() {
                    showDetails(position, p);
                }
            };
            sr.go();
        } else {
            showDetails(position, p);
        }
    }

    /**
     * A listing opens ResultDetail on the whole result set; a building opens
     * AdvancedUIPropertyList with only that building.
     */
    protected void showDetails(int position, AbstractPlace p) {
        Map<String, Object> extras = new HashMap<String, Object>();
        // The same searchpos and chacheParam keys that SaveFavoriteActivity reads.
        extras.put("searchpos", position);
        if (p instanceof Property) {
            // Stored under a fixed key, replacing whatever an earlier tap put there.
            DataDictionary.getInstance().putData("searchresults", results);
            extras.put("chacheParam", "searchresults");
            ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
        } else {
            // Any non-Property place, such as a Location, is stored by itself, while searchpos
            // still carries its position in the whole result set.
            DataDictionary.getInstance().putData("locationlist", p);
            extras.put("chacheParam", "locationlist");
            ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
        }
    }
}
