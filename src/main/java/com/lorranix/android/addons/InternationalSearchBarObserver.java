package com.lorranix.android.addons;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lorranix.android.HomeActivity;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The home screen's search bar: the address field and the search button run the search, and
 * each address searched goes to the top of the history the field suggests from.
 */
public class InternationalSearchBarObserver {

    /** Runs the search the bar asks for. */
    public interface PerformSearch {
        void onSearch(View v);
    }

    private final Activity activity;
    private final SearchProvider server;
    /** The country search's picks (country, province, city), shared with the home screen. */
    private final Map<String, String> serverInputs;
    private final PerformSearch performSearch;

    public InternationalSearchBarObserver(Activity activity, SearchProvider server,
            Map<String, String> serverInputs, PerformSearch performSearch) {
        this.activity = activity;
        this.server = server;
        this.serverInputs = serverInputs;
        this.performSearch = performSearch;
    }

    /** The keyboard's search, go or done action (or Enter) and the search button run the search. */
    public void setupAddressField() {
        AutoCompleteTextView addressField = (AutoCompleteTextView) activity.findViewById(R.id.addressField);
        if (addressField != null) {
            addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                            || actionId == EditorInfo.IME_ACTION_DONE || enterKey) {
                        search(v);
                        return true;
                    }
                    return false;
                }
            });
        }
        View searchButton = activity.findViewById(R.id.search);
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(v);
                }
            });
        }
    }

    private void search(View v) {
        AutoCompleteTextView addressField = (AutoCompleteTextView) activity.findViewById(R.id.addressField);
        String address = addressField != null ? ProjectUtil.textFromEntry(addressField) : null;
        if (address != null && address.length() > 0) {
            rememberAddress(address);
        }
        performSearch.onSearch(v);
    }

    /**
     * Puts the address first in the stored history, dropping an earlier entry equal to it
     * ignoring case, and keeps at most HomeActivity.MAX_USER_INPUT_COUNT entries.
     */
    private void rememberAddress(String address) {
        List<String> history = new ArrayList<String>();
        String stored = ProjectUtil.readPrefStringParam(activity, ProjectUtil.USER_INPUT_DATA);
        Collection<String> storedEntries = ProjectUtil.getCollectionRepresentation(stored);
        if (storedEntries != null) {
            history.addAll(storedEntries);
        }
        Iterator<String> entries = history.iterator();
        while (entries.hasNext()) {
            String entry = entries.next();
            if (entry == null || entry.length() == 0 || entry.equalsIgnoreCase(address)) {
                entries.remove();
            }
        }
        history.add(0, address);
        while (history.size() > HomeActivity.MAX_USER_INPUT_COUNT) {
            history.remove(history.size() - 1);
        }
        ProjectUtil.updatePrefStringParam(activity, ProjectUtil.USER_INPUT_DATA,
                ProjectUtil.getStringRepresentation(history));
    }
}
