/*
 * Shows one location's listings as a scrollable list and leads from it to details, map, photo
 * view, saving, refining and the area dialog. The location is looked up in DataDictionary by the
 * key passed in the intent. If it still needs data, ListGetter fetches a page into it and then
 * builds the list; otherwise the list is built at once. Building the list also starts a background
 * thread that downloads each place's thumbnail and refreshes the adapter on the UI thread. Tapping
 * the row after the loaded places fetches the next page, which is appended to the same location
 * before the list is rebuilt.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.mapper.SearchMapper;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.adapters.PropertyListAdapter;
import com.lorranix.android.search.SaveSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;

import java.util.HashMap;
import java.util.Map;

public class PropertyList extends ActivityCommon implements ISearchResultsList,
		AdapterView.OnItemClickListener {
	/**
	 * Page number sent with each fetch; it starts from the "proppage" extra and is incremented by
	 * the load-more row.
	 */
	protected int _searchpage;
	protected Location _currentLocation;
	protected ListView _lv;
	protected View _callButton;

	/**
	 * MENU_MAP and MENU_PHOTO are never added to the menu; they are reached only through the View
	 * dialog in handleOptionsItemSelection.
	 */
	private static final int MENU_MAP = 0;
	private static final int MENU_SAVE = 1;
	protected static final int MENU_REFINE = 2;
	protected static final int MENU_VIEW = 6;
	private static final int MENU_AREA = 5;
	private static final int MENU_HOME = 4;
	private static final int MENU_PHOTO = 7;
	/**
	 * Index of this location in the search results, from the "searchpos" extra, or -1 when absent;
	 * it is passed to the server fetch.
	 */
	private int _searchpos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before anything else when ProjectUtil.isAppKilled reports true; list setup lives
		// in doOnCreate.
		if (ProjectUtil.isAppKilled(this))
			return;
	}

	@Override
	public void doOnCreate() {

		_searchpos = getIntent().getIntExtra("searchpos", -1);
		_searchpage = getIntent().getIntExtra("proppage", 0);
		String key = getIntent().getStringExtra("chacheParam");
		_currentLocation = (Location) DataDictionary.getInstance().getData(key);
		ListGetter proplist = new ListGetter(this);
		// When the key yields no location, neither branch runs, so no list and no error is shown.
		if (_currentLocation != null) {
			if (_currentLocation.needsData()) {
				proplist.go();
			} else {
				setupPropertyList();
			}
		}
	}

	protected void setupPropertyList() {

		this.setContentView(R.layout.results);
		if (_currentLocation == null) {
			this.doAlertDialog(getString(R.string.proplist_error), true);
		} else {
			_brandConfig = _currentLocation.getBrand();

			_lv = (ListView) this.findViewById(R.id.ResultList);

			// The adapter reads _currentLocation directly, so places added by a later fetch appear
			// once this method runs again.
			_lv.setAdapter(new PropertyListAdapter(_currentLocation, _brandConfig));
			_lv.setOnItemClickListener(this);
			_lv.setVerticalScrollBarEnabled(false);
			_lv.setVerticalFadingEdgeEnabled(false);
			_lv.setCacheColorHint(Color.TRANSPARENT); // disables background color when scrolling in the list
			_lv.setBackgroundColor(_brandConfig != null ? _brandConfig.getBackgroundColor() : Color.BLACK);
			addHeaderBar(true);
			_callButton = findViewById(R.id.TopBarCall);
			// Started after the adapter is set, because each refresh posted by the thread reads
			// the adapter from _lv.
			backgroundThumbGet(this);
			setupButtonListeners();
		}
	}

	private void doMapView() {
		PlaceResults p = getPlaceResults();
		CrashReporter.logCrashLyticsLog("Show Listing on Map:");
		SearchMapper.setResultSet(p);
		SearchMapper.setBrandConfig(_brandConfig);
		sendIntent("com.lorranix.android.mapper.SearchMapper", "searchtype",
				SearchResults.getSearchType());
	}

	private PlaceResults getPlaceResults() {
		// The map gets a copy of the location wrapped in a one-place result set, so the mapper
		// does not share this list's Location object.
		Location temp = new Location(_currentLocation.placeCount());
		temp.copyFrom(_currentLocation);
		PlaceResults p = new PlaceResults();
		p.init(1, 1, 1, 1);
		p.setPlaceCoordinates(temp.getLatitude(), temp.getLongitude());
		p.addPlace(temp);
		return p;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean retval = false;
		// No menu is built while a server search is running, and returning false keeps it from
		// showing.
		if (!SearchRunnable.isServerCallActive) {
			if (Boolean.parseBoolean(getString(R.string.is_c21_build))) {
				menu.add(Menu.NONE, MENU_AREA, 1, "Area")
						.setIcon(R.drawable.area);
				// The hint toast appears each time the menu is built, for as long as the login
				// count stays below AREA_TOAST_CUTOFF.
				if (getLoginCount() < ProjectUtil.AREA_TOAST_CUTOFF) {
					Resources res = this.getResources();
					String txt = res.getString(R.string.area_toast_prompt);
					Toast t = Toast.makeText(this, txt, Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}

			menu.add(Menu.NONE, MENU_REFINE, 3, "Refine")
					.setIcon(R.drawable.menu_refine);
			if (ProjectUtil.isSaveEnabled(SearchProvider.getInstance().getApplication()))
				menu.add(Menu.NONE, MENU_SAVE, 5, "Save")
					.setIcon(R.drawable.menu_save);


			// The order values arrange the items as Area, View, Refine, Save, Home.
			menu.add(Menu.NONE, MENU_VIEW, 2, "View")
					.setIcon(R.drawable.menu_view);
			menu.add(Menu.NONE, MENU_HOME, 6, "Home")
					.setIcon(R.drawable.menu_home);
			retval = true;
		}
		return retval;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return this.handleOptionsItemSelection(item.getItemId());
	}

	private boolean handleOptionsItemSelection(int iID) {
		boolean result = false;
		switch (iID) {
		case MENU_SAVE:
			onSave();
			result = true;
			break;
		case MENU_REFINE:
			CrashReporter.logCrashLyticsLog("Refine List");
			this.sendIntent("com.lorranix.android.search.RefineSearch",
					"searchtype", SearchResults.getSearchType());
			result = true;
			break;
		case MENU_MAP:
			doMapView();
			result = true;
			break;
		case MENU_AREA:
			// The shared search-location fields are filled from this location before the area
			// dialog opens.
			setLocationParams();
			ProjectUtil.setAreaViewDataType(_server.getApplication());
			FlurryLogger.logFlurryEvent("01-Search Results List View", "Selected", "Area");
			ProjectUtil.displayAreaViewDialog(this, ProjectUtil.getAreaViewDataType(),ProjectUtil.LIST_VIEW);
			result = true;
			break;

		case MENU_HOME:
			ProjectUtil.goHome(this);
			result = true;
			break;
		case MENU_VIEW:
            ProjectUtil.displayViewTypes("Search Result View As",ProjectUtil.LIST_VIEW,this,new String[]{"List","Photo","Map"},new int[]{R.drawable.menu_list,R.drawable.photo_view,R.drawable.menu_map},new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 is List, the current view, so it does nothing; 1 goes to the photo
                    // view and 2 to the map.
                    switch (which){
                        case 1:
                            {
                                handleOptionsItemSelection(MENU_PHOTO);
                                break;
                            }
                        case 2:
                        {
                            handleOptionsItemSelection(MENU_MAP);
                            break;
                        }

                    }
                }
            });
			result = true;
			break;
		case MENU_PHOTO:
			switchToPhoto();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	protected void onSave() {
		// Only the first place is saved, and it is cast to Property, so place 0 must be a
		// Property.
		Property p = (Property) _currentLocation.getPlace(0);
		CrashReporter.logCrashLyticsLog("Save Listing:" + p.getAddress());
		SaveSearch.setSaveName(null, p);
		_savedBrand = _brandConfig;
		sendIntent("com.lorranix.android.search.SaveSearch", "savetype",
				0, "saveid", p.getPropertyId());
	}

	protected void setupButtonListeners() {
		if (_callButton != null) {
			final PropertyList list = this;
			_callButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The contact dialog gets the location's brand and the first place, or null
					// when nothing is loaded.
					ProjectUtil.displayContactDialog(list, _currentLocation.getBrand(),
							_currentLocation != null && _currentLocation.placeCount() > 0 ? _currentLocation.getPlace(0) : null,"SR");
				}
			});
		}
	}

	/**
	 * Every loaded place (placeCount) goes into the photo result set, and the disclaimer and its
	 * logo are taken from the first place only.
	 */
	private void switchToPhoto() {
		CrashReporter.logCrashLyticsLog("Switch to Photo View");
		PlaceResults p = new PlaceResults();
		int loadedPlaces = _currentLocation.placeCount();
		p.init(loadedPlaces, loadedPlaces, 2, 1);
		p.setPlaceCoordinates(_currentLocation.getLatitude(),
				_currentLocation.getLongitude());
		for (int i = 0; i < loadedPlaces; i++) {
			p.addPlace(_currentLocation.getPlace(i));
			if (i == 0) {
				p.setDisclaimerLogo(_currentLocation.getPlace(i)
						.getDisclaimerLogoURL());
				p.setDisclaimer(_currentLocation.getPlace(i).getDisclaimer());
			}

		}
		// The result set and brand are handed over through static setters, which must be filled
		// before the intent starts PhotoView.
		PhotoView.setResultSet(p);
		PhotoView.setBrandConfig(_brandConfig);
		ProjectUtil.sendIntent(PropertyList.this,
				"com.lorranix.android.results.PhotoView", "searchtype",
				SearchResults.getSearchType());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back to this screen resets the area data type and reattaches the call button
		// listener.
		ProjectUtil.setAreaViewDataType(_server.getApplication());
		setupButtonListeners();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Trace: with 10 of 25 places loaded, nextpage is 10 and ignoreindex 11, so rows 0 to 9
		// open details, row 10 fetches the next page and later rows are ignored. With 10 or fewer
		// in total, or all loaded, nextpage stays -1 and only rows below placeCount respond.
		int ignoreindex = _currentLocation.placeCount();
		int total = _currentLocation.getTotalPlaces();
		int nextpage = -1;
		if (total > 10 && ignoreindex < total) {
			nextpage = ignoreindex;
			ignoreindex = ignoreindex + 1;
		}

		if (position < ignoreindex) {
			if (position == nextpage) {
				_searchpage++;
				ListGetter list = new ListGetter(this);
				list.go();
			} else {
				showDetails(position);
			}
		}
	}

	/**
	 * Follows _parent links recursively and returns the topmost place; a place with no parent is
	 * returned as is, and null gives null.
	 */
	private AbstractPlace getParent(AbstractPlace current) {
		if (current != null) {
			if (current._parent != null) {
				current = this.getParent(current._parent);
			}
		} else {
			current = null;
		}
		return current;
	}

	protected void showDetails(int position) {
		CrashReporter.logCrashLyticsLog("Selected Listing Index " + position);
		// The root of the chain must be a PlaceResults, or the cast fails.
		PlaceResults results = (PlaceResults)getParent(_currentLocation);
		// Stored under "searchresults", the same key passed as chacheParam, so the detail screen
		// can fetch it; searchpos and unitpos locate the listing inside it.
		DataDictionary.getInstance().putData("searchresults", results);
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("searchpos", _currentLocation._myIndex);
		extras.put("unitpos", position);
		extras.put("chacheParam", "searchresults");
		ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
	}

	protected void backgroundThumbGet(final Activity parent) {
		final Runnable update = new Runnable() {
			public void run() {
				PropertyListAdapter a = (PropertyListAdapter) _lv.getAdapter();
				a.notifyDataSetChanged();
			}
		};
		Thread thumbs = new Thread() {
			@Override
			public void run() {
				// placeCount is read on every pass, so places appended while the thread runs are
				// included; a refresh is posted after each download, so thumbnails appear one by
				// one.
				for (int i = 0; i < _currentLocation.placeCount(); i++) {
					_currentLocation.getPlace(i).downloadThumbnail();
					// Adapter changes must be signalled on the UI thread, hence runOnUiThread
					// rather than a direct call.
					parent.runOnUiThread(update);
				}
			}
		};
		thumbs.start();
	}

	public void setLocationParams() {
		if (_currentLocation != null) {
			// The shared saLocation is cleared first, so fields from an earlier location do not
			// linger when this one lacks them.
			ProjectUtil.clearSALocationParams();
			ProjectUtil.saLocation.setStreet(_currentLocation.getStreet());
			ProjectUtil.saLocation.setZip(_currentLocation.getZip());
			ProjectUtil.saLocation.setCity(_currentLocation.getCity());
			ProjectUtil.saLocation.setState(_currentLocation.getState());
		}
	}

	@Override
	public void addHeaderBar(boolean showCallButton) {

		ViewGroup hdr = (ViewGroup) this.findViewById(R.id.HeaderBar);
		if (hdr != null) {
			this._showCallButton = showCallButton;
			this._headerBar = (RelativeLayout) View.inflate(this,
					R.layout.header_bar, null);
			this._headerBar.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The brand falls back from the location to the server's home brand and then to
			// SearchProvider's home brand.
			_brandConfig = _currentLocation != null  ? _currentLocation.getBrand() : null;
			if(_brandConfig == null){
				_brandConfig  = _server.getHomeBrand();
			}
			if(_brandConfig == null){
				_brandConfig  = SearchProvider.getHomeBrand();
			}
		
			ImageView iv = (ImageView) this._headerBar
					.findViewById(R.id.headerimage);

			if (_brandConfig != null && _headerBar != null) {
				_headerBar.setBackgroundColor(_brandConfig.getHeaderColor());
				Bitmap headerBitmap = _brandConfig.getHeaderImage();	
				BitmapDrawable headerDrawable;
				if (headerBitmap != null)
					headerDrawable = new BitmapDrawable(this.getResources(), headerBitmap);
				else
					headerDrawable = null;
				// Without a brand header bitmap, the bundled login_header resource is used.
				if (headerDrawable == null) {
					headerDrawable = new BitmapDrawable(this.getResources(),
							BitmapFactory.decodeResource(
									this.getResources(),
									R.drawable.login_header));
				}
				if (headerDrawable != null) {
					iv.setImageDrawable(headerDrawable);
				}
				// The bar is as tall as the header drawable's minimum height plus 10 pixels, and
				// it is added only when a brand was found.
				RelativeLayout.LayoutParams headerLayoutParms = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						headerDrawable.getMinimumHeight() + 10);
				hdr.addView(this._headerBar, headerLayoutParms);

			}

			View b = this._headerBar.findViewById(R.id.TopBarCall);
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (b != null) {
				// INVISIBLE rather than GONE keeps the button's space in the layout; when the
				// button is shown, the header image is aligned to the parent's right.
				if (showCallButton) {
					b.setVisibility(View.VISIBLE);
					((RelativeLayout.LayoutParams) iv.getLayoutParams())
							.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					b.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * Search task that fetches one page of properties into _currentLocation and then rebuilds the
	 * list.
	 */
	public class ListGetter extends SearchRunnable {
		public ListGetter(ActivityCommon p) {
			super(p);
		}

		@Override
		protected void doSearch() {
			// The search type comes from the location's place results, or is -1 when there are
			// none.
			PlaceResults pr = ProjectUtil.getSearchPlaceResults(_currentLocation);
			Property[] proparr = _server.getLocationView(_currentLocation,
					_searchpos, _searchpage, (pr != null ? pr.getSearchType() : -1));
			if (proparr != null) {
				// Fetched properties are appended, so earlier pages stay in the list.
				for (Property p : proparr) {
					_currentLocation.addPlace(p);
				}
			}
		}

		@Override
		protected void doneLoading() {
			// Rebuilding sets the content view and adapter again and starts another thumbnail
			// thread over all places.
			setupPropertyList();
		}

	}



}
