/*
 * Builds a branded home screen with a header, a broker bar, a fly-out menu, a search bar, a
 * six-cell grid menu and a three-tab listing area. The first tab pages through nearby listings,
 * which a background SearchRunnable fetches once a location is known; it auto-advances every three
 * seconds until it is touched, the tab changes or the activity pauses. The other two tabs show
 * saved properties and saved searches. Both are rendered from one shared server response,
 * savedFavResponse, which is fetched only while it is null and is cleared after deletes or when a
 * preference flag is set. Item selections store data in DataDictionary under a key and open other
 * screens by name through ProjectUtil.sendIntentWithFilters, passing that key as an extra.
 */
package com.lorranix.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.addons.FlyOutObserver;
import com.lorranix.android.addons.InternationalSearchBarObserver;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Courtesy;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.NotificationSettings;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.PropertyDetail;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passed as the last constructor argument to InternationalSearchBarObserver in initBehaviours, so
 * the search bar can call back into this activity.
 */
public class HomeScreen9 extends HomeActivity implements InternationalSearchBarObserver.PerformSearch {
    
    /**
     * Nearby-listing results shared by getNextPage, onResume, handleItemSelect and showDetails;
     * null means no fetch has created it yet, so onResume and onGPSUpdate both treat null as a
     * reason to fetch.
     */
    PlaceResults results = null;
    /**
     * Cached saved-favorites response for both saved tabs; null forces the next tab load to fetch
     * again, and deletes plus the fav_updated_flag preference reset it to null.
     */
    Response savedFavResponse = null;
    
    
    /**
     * Created once by getNextPage and reused for every later page, so there is never more than one
     * nearby-listing fetch object.
     */
    SearchRunnable searchThread = null;
    
    /**
     * Auto-scroll timer; non-null means scrolling is scheduled, and stopScroll sets it back to
     * null so setupScroll can build a fresh Timer, since a cancelled java.util.Timer cannot take
     * new tasks.
     */
    Timer scroll = null;
    
    /**
     * Pager for the nearby listings, looked up again in onResume and lazily in updateListings; the
     * timer task and the click handlers read its current item.
     */
    private ViewPager closestPropertyViewPager = null;
    /**
     * Replaced on every updateListings call; the scroll task reads its count to know where to wrap
     * back to the first page.
     */
    protected PagerAdapter closestPropertyAdapter;
    
    FlyOutObserver flyOutObserver = null;
    InternationalSearchBarObserver searchBarObserver = null;
    
    /**
     * Saved-tab id to load after a login round trip; set when the user chooses to log in, read by
     * onResume once the session is secure, and cleared by getSavedProperties and getSavedSearches
     * so the reload happens only once.
     */
    private String tabtoUpdate = null;
    
    
    @Override
    protected void continueBuildingUI() {
    	
    	// listAQ must exist before any pager page is built, because both listing adapters call
    	// listAQ.recycle on every page.
    	listAQ = new AQuery(this);
    	// The brand config is set before setupScreen because nearly every step there reads colors
    	// or images from _brandConfig.
    	_brandConfig = SearchProvider.getHomeBrand();
    	setupScreen();
    }
    
    /**
     * The observers receive the server, current location and inputs at creation time; later
     * location changes reach the fly-out only through onGPSUpdate.
     */
    private void initBehaviours() {
        flyOutObserver = new FlyOutObserver(this, _server, curentLocation);
        searchBarObserver = new InternationalSearchBarObserver(this, _server, serverInputs, this);
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and initBehaviours must
     * run before the observers are used further down, or those calls would hit null fields.
     */
    public void setupScreen() {
        setContentView(R.layout.home_layout_9);
        // The same adjusted background color is applied to both the main screen area and the left
        // drawer, so the two match.
        int screenBgColor = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor(), 34.0f);
        ProjectUtil.adjustAlpha(_brandConfig.getHeaderTextColor(), 221.0f);
        findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
        findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);
    	addHeaderBar();

		View brokerbar = findViewById(R.id.broker_bar_ref);
		// Tapping the broker bar opens the contact dialog for the current brand config, with fixed
		// request parameters.
		ProjectUtil.setupC21BrandLevel(brokerbar, this, SearchProvider.getHomeBrand(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProjectUtil.displayContactDialog(HomeScreen9.this,
						HomeScreen9.this._brandConfig, null, "etype=I", "M");
			}
		});
		
		initBehaviours();

        // With no login response, both menu lists stay null; the fly-out then builds from null,
        // and buildHomeScreenMenuItems treats null as empty, hiding all six grid cells.
        Response loginResponse = _server.getLoginServerResp();
        Menu mainMenu = null;
        if (loginResponse != null) {
            mainMenu = loginResponse.getMainMenu().getMenu();
        }
        List<MenuItem> listMenuItems = null;
        if (mainMenu != null) {
            // Segment "2" items feed the fly-out list, while segment "1" items below feed the home
            // grid.
            listMenuItems = mainMenu.getMenuItemsBySegment("2");
        }
        List<MenuItem> mainMenuGridItemList = null;
        if (mainMenu != null) {
            mainMenuGridItemList = mainMenu.getMenuItemsBySegment("1");
        }
        
        flyOutObserver.buildMenuItems(listMenuItems);
        flyOutObserver.updateFlyoutHeader();
        
        searchBarObserver.setupAddressField();
        
        buildHomeScreenMenuItems(mainMenuGridItemList);
        setupTabs();
    }
    
    /**
     * Builds three tabs whose ids, "closest", "savedProp" and "savedSearch", are the strings that
     * checkAndUpdateTabContent and updateTab compare against, ignoring case.
     */
    private void setupTabs() {
        TabHost tabHost = (TabHost) findViewById(R.id.listingDisplayTabs);
        
        // A TabHost found by id must have setup() called before tabs are added, or addTab fails.
        tabHost.setup();
        
        TabHost.TabSpec closestSpec = tabHost.newTabSpec("closest");
        closestSpec.setContent(R.id.closest);
        closestSpec.setIndicator(getTabTitleView("Closest Properties"));
        tabHost.addTab(closestSpec);
        
        TabHost.TabSpec savedPropSpec = tabHost.newTabSpec("savedProp");
        savedPropSpec.setContent(R.id.savedProperties);
        savedPropSpec.setIndicator(getTabTitleView("Saved Properties"));
        tabHost.addTab(savedPropSpec);
        
        TabHost.TabSpec savedSearchSpec = tabHost.newTabSpec("savedSearch");
        savedSearchSpec.setContent(R.id.savedSearches);
        savedSearchSpec.setIndicator(getTabTitleView("Saved Searches"));
        tabHost.addTab(savedSearchSpec);
        
        // Each tab switch stops the auto-scroll, restyles the headers and lazily loads saved
        // content; scrolling starts again only when updateListings runs.
        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                stopScroll();
                updateTabHeaderColors(tabHost);
                checkAndUpdateTabContent(tabId);
            }
        };
        tabHost.setOnTabChangedListener(tabChangeListener);

        // Header colors are applied explicitly after selecting the first tab, so the initial
        // styling does not depend on whether the listener fired.
        tabHost.setCurrentTab(0);
        updateTabHeaderColors(tabHost);
        
    }

    /**
     * Acts only on the two saved tabs. When the session id differs from the secure login id, it
     * shows a dialog: OK opens the ProAuthenticate screen and remembers the tab for onResume, and
     * Cancel shows a login placeholder in that tab. Otherwise it loads the tab's data straight
     * away.
     */
    private void checkAndUpdateTabContent(String tabId) {
        if (!"savedProp".equalsIgnoreCase(tabId) && !"savedSearch".equalsIgnoreCase(tabId)) {
            return;
        }
        
        Response loginResponse = SearchProvider.getInstance().getLoginServerResp();
        ProjectUtil.isSaveFavSecured(loginResponse);
        // Login is always required for favorites, whatever the server setting says
        boolean secured = true;
        
        // The session counts as logged in only when DataProvider._jsessionid equals
        // DataProvider.SECURE_LOGIN_SESSION_ID, ignoring case.
        if(!DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID) && secured) {
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "ProAuthenticate", null, false);
                        // Recorded after the login screen is requested, so onResume can reload
                        // this tab when the user comes back with a secure session.
                        tabtoUpdate = tabId;
                    }
                };
                
                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        
                        View view = null;
                        int imageId = 0;
                        
                        // The tab id selects both the container view and the login-required
                        // placeholder image; this listener is only built for the two saved-tab
                        // ids.
                        if("savedProp".equalsIgnoreCase(tabId)){
                            view = findViewById(R.id.savedProperties);
                            imageId = R.drawable.home_nosave_listings_login;
                        }else if("savedSearch".equalsIgnoreCase(tabId)){
                            view = findViewById(R.id.savedSearches);
                            imageId = R.drawable.home_nosave_searches_login;
                        }
                        
                        // The gallery is made INVISIBLE rather than GONE so its space is kept
                        // while the placeholder image shows.
                        view.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
                        view.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
                        ImageView iv = (ImageView) view.findViewById(R.id.background_image_view);
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageResource(imageId);
                    }
                };
                
                ProjectUtil.doAlertDialog("Please login to view your Favorites, Press OK to Login, Cancel to Continue", "Message", this, ok, cancel);
                
            } else {
                updateTab(tabId);
            }
    }

    /**
     * Any tab id other than the two saved tabs is ignored.
     */
    private void updateTab(String tabId) {
        if("savedProp".equalsIgnoreCase(tabId)){
            getSavedProperties();
        }else if("savedSearch".equalsIgnoreCase(tabId)){
            getSavedSearches();
        }
    }

    /**
     * Public with a single View parameter, the signature Android requires for handlers named in a
     * layout's onClick attribute; it goes through the same login check as a tab switch.
     */
    public void getSaveListings(View v){
        checkAndUpdateTabContent("savedProp");
    }
    
    public void getSaveSearches(View v){
        checkAndUpdateTabContent("savedSearch");
    }
    
    /**
     * One fetch object shared by both saved tabs, so a fetch started from either tab stops the
     * other tab from starting a second one.
     */
    SearchRunnable savePropThread = null;

    /**
     * Synchronized on the activity, so the check-and-create of savePropThread is not interleaved
     * with getSavedSearches. Clearing tabtoUpdate first stops onResume from repeating the load.
     */
    private synchronized void getSavedProperties() {
        tabtoUpdate = null;
        final View savedPropertiesView = findViewById(R.id.savedProperties);
        
        // A fetch is created only when nothing is cached and no fetch is pending. doneLoading
        // renders the result on both tabs and clears the thread reference so a later call can
        // fetch again.
        if(savedFavResponse == null && savePropThread == null) {
            savePropThread = new SearchRunnable(this, 2, "", false) {

                @Override
                protected void doneLoading() {
                    updateFavListings(savedPropertiesView);
                    updateFavSearches((View) findViewById(R.id.savedSearches));
                    savePropThread = null;
                }

                @Override
                protected void doSearch() {
                    // Runs in the background and overwrites the shared cache; because doneLoading
                    // renders both tabs, a fetch started from this tab also fills the
                    // saved-searches tab.
                    savedFavResponse = _server.getSavedSearchListNew();
                }
            };
        }
        
        // A pending fetch is started (go does nothing while it runs) and the spinner shown.
        // Otherwise the view is rendered right away from whatever savedFavResponse holds; null or
        // empty shows the no-saved-listings image.
        if (savePropThread != null) {
            savePropThread.go();
            savedPropertiesView.findViewById(R.id.progressBarSpinner).setVisibility(View.VISIBLE);
        } else {
            updateFavListings(savedPropertiesView);
        }
    }
    
    /**
     * Mirrors getSavedProperties with the two tabs swapped, and shares both savePropThread and
     * savedFavResponse with it.
     */
    private synchronized void getSavedSearches() {
        tabtoUpdate = null;
        final View savedSearchesView = findViewById(R.id.savedSearches);
        
        if(savedFavResponse == null && savePropThread == null) {
            savePropThread = new SearchRunnable(this, 2, "", false) {

                @Override
                protected void doneLoading() {
                    updateFavSearches(savedSearchesView);
                    updateFavListings((View) findViewById(R.id.savedProperties));
                    savePropThread = null;
                }

                @Override
                protected void doSearch() {
                    savedFavResponse = _server.getSavedSearchListNew();
                }
            };
        }
        
        if (savePropThread != null) {
            savePropThread.go();
            savedSearchesView.findViewById(R.id.progressBarSpinner).setVisibility(View.VISIBLE);
        } else {
            updateFavSearches(savedSearchesView);
        }
    }

    /**
     * Walks response, saved data and property list, any of which may be null. A non-empty list is
     * handed to the list overload, which finds its own view. For example, saved data holding zero
     * properties shows the home_nosave_listings image in the given view.
     */
    private void updateFavListings(View view) {
        
        SavedData data = null;
        List<SavedProperty> propList = null;
        
        if (savedFavResponse != null) {
            data = savedFavResponse.getSaveddata();
        }
        
        if (data != null) {
            propList = data.getPropertiesList();
        }
        
        if (propList != null && propList.size() > 0) {
            updateFavListings(propList);
            return;
        } else {
            view.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
            view.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
            ImageView iv = (ImageView) view.findViewById(R.id.background_image_view);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.home_nosave_listings);
            return;
        }
        
    }
    
    /**
     * Same null walk as updateFavListings, using the search list; a null or empty list shows the
     * home_nosave_searches image.
     */
    private void updateFavSearches(View view) {
        
        SavedData data = null;
        List<SavedSearch> searchList = null;
        
        if(savedFavResponse != null){
            data = savedFavResponse.getSaveddata();
        }
        
        if(data != null) {
            searchList = data.getSearchList();
        }
        
        if(searchList != null && searchList.size() > 0){
            updateFavSearches(searchList);
            return;
        }else{
            view.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
            view.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
            ImageView iv = (ImageView) view.findViewById(R.id.background_image_view);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.home_nosave_searches);
            return;
        }
        
    }
    
    /**
     * Button handler. populateSavedSearch tags the item's root view with its SavedSearch, so this
     * button must be a direct child of that root; any other tag type would fail the cast.
     */
    public void editSavedSearch(View v) {
        if(v != null) {
            View parent = (View)v.getParent();
            Object tempTag = parent.getTag(); 
            if(tempTag != null) {
                SavedSearch search = (SavedSearch)tempTag;
                editFavSearch(search);
            }
        }
    }

    /**
     * The server application type is switched to the search's type first. The search is then
     * stored under "savesearch", and that key is passed as the "chacheParam" extra so
     * EditSaveSearch can fetch it.
     */
    private void editFavSearch(SavedSearch search) {
        
        String searchapp = search.getApplicationType();
        _server.setApplication(searchapp);
        DataDictionary.getInstance().putData("savesearch", search);
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("chacheParam", "savesearch");
        ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "EditSaveSearch", extras, false);
        
    }
    
    /**
     * Reads the SavedProperty that populateSavedProperty put on the item root, so the button must
     * sit directly inside that root.
     */
    public void editSaveListing(View v) {
        if (v != null) {
            View parent = (View) v.getParent();
            Object tempTag = parent.getTag();
            if (tempTag != null) {
                SavedProperty savedProperty = (SavedProperty) tempTag;
                editFavListing(savedProperty);
            }
        }
    }

    /**
     * Passes the property to EditSaveProperty through DataDictionary under "saveprop", named by
     * the "chacheParam" extra.
     */
    private void editFavListing(SavedProperty savedProperty) {
        DataDictionary.getInstance().putData("saveprop", savedProperty);
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("chacheParam", "saveprop");
        ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "EditSaveProperty", extras, false);
    }

    /**
     * Takes the SavedSearch from the tag on the button's parent, as editSavedSearch does.
     */
    public void deleteSearch(View v) {
        if(v != null) {
            View parent = (View)v.getParent();
            Object tempTag = parent.getTag(); 
            if(tempTag!= null) {
                SavedSearch search = (SavedSearch)tempTag;
                deleteFavSearch(search);
            }
        }
    }

    /**
     * Deletes on a background SearchRunnable, then shows the server's response text in a dialog.
     * Dismissing it puts the tab back into its loading state and reloads, which fetches again
     * because the cache was cleared.
     */
    private void deleteFavSearch(final SavedSearch search) {
        final View savedSearchesView = findViewById(R.id.savedSearches);
        SearchRunnable sr = new SearchRunnable(this, 1, "Deleting...") {
            String response ;
            
            @Override
            protected void doSearch() {
                response = _server.deleteSearch(search.getName(), search.getApplicationType());
                // Clearing the shared cache also invalidates the saved-properties tab, because
                // both tabs render from this one response; the clear happens whether or not the
                // delete succeeded.
                savedFavResponse = null;
            }

            @Override
            protected void doneLoading() {
                ProjectUtil.doAlertDialog(response, HomeScreen9.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        savedSearchesView.findViewById(R.id.background_image_view).setVisibility(View.VISIBLE);
                        savedSearchesView.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
                        // The spinner shows before getSavedSearches runs; if a fetch is already
                        // running, go does nothing and the spinner stays up until that fetch's
                        // doneLoading hides it.
                        savedSearchesView.findViewById(R.id.progressBarSpinner).setVisibility(View.VISIBLE);
                        getSavedSearches();
                    }
                });
            }
        };
        sr.go();
    }
    
    /**
     * Property counterpart of deleteFavSearch: it deletes in the background, clears the shared
     * cache, and reloads the saved-properties tab after the response dialog is dismissed.
     */
    private void deleteFavProperty(final SavedProperty property) {
        final View favPropertyView = findViewById(R.id.savedProperties);
        SearchRunnable sr = new SearchRunnable(this, 1, "Deleting...") {
            String response ;
            
            @Override
            protected void doSearch() {
                response = _server.deleteListing(property.getName(), property.getApplicationType());
                savedFavResponse = null;
            }

            @Override
            protected void doneLoading() {
                ProjectUtil.doAlertDialog(response, HomeScreen9.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        favPropertyView.findViewById(R.id.background_image_view).setVisibility(View.VISIBLE);
                        favPropertyView.findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
                        favPropertyView.findViewById(R.id.progressBarSpinner).setVisibility(View.VISIBLE);
                        getSavedProperties();
                    }
                });
            }
        };
        sr.go();
    }

    /**
     * Button handler that resolves the SavedProperty from its parent's tag, as editSaveListing
     * does.
     */
    public void deleteListing(View v) {
        if(v != null) {
            View parent = (View)v.getParent();
            Object tempTag = parent.getTag(); 
            if(tempTag!= null) {
                SavedProperty property = (SavedProperty)tempTag;
                deleteFavProperty(property);
            }
        }
    }

    /**
     * Turns a saved property into a one-item PlaceResults so the standard detail screen can show
     * it. It returns early when the saved entry has no property data.
     */
    protected void handlePropertySelection(final SavedProperty property) {
        if (property.getProp() == null) {
            return;
        }
        final Property pinfo = new Property(false);
        pinfo.setId(property.getProp().getPropId());
        SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving Property...") {
            
            // Shadows the activity's results field, so opening a saved property leaves the cached
            // nearby listings untouched.
            PlaceResults results = null;
            
            @Override
            protected void doneLoading() {
                // results stays null only if doSearch did not reach its assignment; in that case
                // no screen is opened.
                if (results != null) {
                    DataDictionary.getInstance().putData("searchresults", results);
                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("searchpos", 0);
                    extras.put("chacheParam", "searchresults");
                    ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "ResultDetail", extras, false);
                }
            }

            @Override
            protected void doSearch() {
                // forwardFill runs here in the background and loads the full property from its id
                // before the image count is read.
                pinfo.forwardFill();
                results = new PlaceResults();
                results.init(1, 1, 7, 1);
                results.setTotalProperties(1);
                int images = pinfo.getImageCount();
                // The thumbnail is the first image URL, or null when the property has no images.
                pinfo.setThumbnail(images > 0 ? pinfo.getImageUrl(0) : null);
                results.setBrand(pinfo.getBrand());
                results.addPlace(pinfo);
            }
        };
        sr.go();
    }
    
    /**
     * Points the server at the saved search's application type and name, then opens search results
     * in the view the user chose, read from the "default_view_new" preference.
     */
    private void handleSearchSelection(SavedSearch search) {
        _server.setApplication(search.getApplicationType());
        _server.setSavedSearchName(search.getName());
        _server.setApplication(search.getApplicationType());
        
        int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
        ProjectUtil.callSearchResults(this, 7, defaultView);
    }
    
    /**
     * A new adapter is built on every call, and the gallery, spinner and placeholder visibilities
     * are set so that only the gallery shows.
     */
    private void updateFavListings(List<SavedProperty> propList) {
        View savedPropertiesView = findViewById(R.id.savedProperties);
        ViewPager favListingViewPager = (ViewPager) savedPropertiesView.findViewById(R.id.propGallery);
        HomeFavListAdapter favListingAdapter = new HomeFavListAdapter(this, propList);
        favListingViewPager.setAdapter(favListingAdapter);
        savedPropertiesView.findViewById(R.id.propGallery).setVisibility(View.VISIBLE);
        savedPropertiesView.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
        savedPropertiesView.findViewById(R.id.background_image_view).setVisibility(View.GONE);
    }
    
    /**
     * Search counterpart of the list overload above: it swaps in a fresh adapter and shows only
     * the gallery.
     */
    private void updateFavSearches(List<SavedSearch> searchList) {
        View searchView = findViewById(R.id.savedSearches);
        ViewPager favSearchViewPager = (ViewPager) searchView.findViewById(R.id.propGallery);
        HomeFavSearchAdapter favSearchAdapter = new HomeFavSearchAdapter(this, searchList);
        favSearchViewPager.setAdapter(favSearchAdapter);
        searchView.findViewById(R.id.propGallery).setVisibility(View.VISIBLE);
        searchView.findViewById(R.id.progressBarSpinner).setVisibility(View.GONE);
        searchView.findViewById(R.id.background_image_view).setVisibility(View.GONE);
    }
    
    /**
     * Every tab indicator must come from getTabTitleView's layout, because title, titleLayout and
     * colorIndicator are looked up in each one. The selected tab gets bold black text on white and
     * the brand highlight bar. Color.parseColor throws on an unparsable
     * highlight color string.
     */
    protected void updateTabHeaderColors(TabHost tabHost) {
        int count = tabHost.getTabWidget().getChildCount();
        TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);

        // The current tab gets the selected styling and every other tab the gray unselected
        // styling, so the headers are fully restyled on each call.
        for(int i=0; i < count; i++) {
            View tabView = tw.getChildAt(i);
            TextView title = (TextView) tabView.findViewById(R.id.title);
            View v = tabView.findViewById(R.id.titleLayout);
            View ind = tabView.findViewById(R.id.colorIndicator);
            if(i == tabHost.getCurrentTab()) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
                v.setBackgroundColor(Color.WHITE);
                title.setTextColor(Color.BLACK);
                ind.setBackgroundColor(Color.parseColor(_brandConfig.getBrinfoXmlObject().getHighlightedColor()));
            } else {
                v.setBackgroundColor(Color.LTGRAY);
                title.setTypeface(Typeface.DEFAULT);
                title.setTextColor(0xFF7F7F7F);
                ind.setBackgroundColor(Color.LTGRAY);
            }
        }

    }
    
    /**
     * Each call inflates a new, unparented header view with the given title, as
     * TabSpec.setIndicator needs a separate view per tab.
     */
    private View getTabTitleView(String titleText) {
        View v = View.inflate(this, R.layout.home_screen_9_tab_headding, null);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(titleText);
        return v;
    }
    
	/**
	 * The clicked view's tag must be a MenuItem; the action is handed to onClickAction.
	 */
	public void handleAction(View view) {
        MenuItem selectedItem = (MenuItem) view.getTag();
        onClickAction(selectedItem);
    }
    @Override
    public void onResume() {
        // The pager is looked up again on each resume. Three cases follow: no results starts a
        // fetch; results with zero places shows the placeholder image and hides the spinner;
        // otherwise the pager is rebuilt, which also restarts the scrolling that onPause stopped.
        super.onResume();
        closestPropertyViewPager = (ViewPager) findViewById(R.id.propGallery);
        // On the first resume with no known location, doSearch does nothing and results stays
        // null; onGPSUpdate later calls getNextPage again.
        if(results == null){
        	getNextPage();
        }else if(results.getTotalPlaces() < 1){
        	findViewById(R.id.closest).findViewById(R.id.background_image_view).setBackgroundResource(R.drawable.home_listings_placeholder);
        	findViewById(R.id.dynamicListingsLayout).findViewById(R.id.progressBar).setVisibility(View.GONE);
        }else if(closestPropertyViewPager != null){
        	updateListings(results);
        }
        
        // A true fav_updated_flag drops the cache, so the next saved-tab load fetches fresh data;
        // the flag itself is not reset here.
        boolean updateFav = ProjectUtil.readPrefBoolParam(this.getApplication(), "fav_updated_flag");
        if(updateFav){
            savedFavResponse = null;
        }
        
        // A tab remembered before the login screen is reloaded only once the session is secure;
        // otherwise tabtoUpdate is kept for a later resume.
        if (tabtoUpdate != null && DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)) {
            updateTab(tabtoUpdate);
        }
    }
    
    @Override
    public void onBackPressed() {        
        // The fly-out gets the back press first, and the default back action runs only when it
        // returns false or when no fly-out exists.
        if (flyOutObserver != null) {
            if (!flyOutObserver.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Fills the six fixed grid cells in row order from the list. Items past the sixth are ignored,
     * and cells without an item are hidden. For example, four items fill r1c1, r1c2, r1c3 and
     * r2c1, and leave r2c2 and r2c3 invisible.
     */
    private void buildHomeScreenMenuItems(List<MenuItem> menuItems) {
        
        findViewById(R.id.gridMenuLayout).setBackgroundColor(_brandConfig.getBackgroundColor2());
        
        final View r1c1 = findViewById(R.id.r1c1);
        final View r1c2 = findViewById(R.id.r1c2);
        final View r1c3 = findViewById(R.id.r1c3);
        final View r2c1 = findViewById(R.id.r2c1);
        final View r2c2 = findViewById(R.id.r2c2);
        final View r2c3 = findViewById(R.id.r2c3);

        int index = 0;
        // A null list is treated as size 0, so every get below is skipped and each cell receives
        // null.
        int size = menuItems != null ? menuItems.size() : 0;

        final MenuItem r1C1MenuItem = index < size ? menuItems.get(index++) : null;
        final MenuItem r1C2MenuItem = index < size ? menuItems.get(index++) : null;
        final MenuItem r1C3MenuItem = index < size ? menuItems.get(index++) : null;
        final MenuItem r2C1MenuItem = index < size ? menuItems.get(index++) : null;
        final MenuItem r2C2MenuItem = index < size ? menuItems.get(index++) : null;
        final MenuItem r2C3MenuItem = index < size ? menuItems.get(index++) : null;

        populateMenuItem(r1c1, r1C1MenuItem);
        populateMenuItem(r1c2, r1C2MenuItem);
        populateMenuItem(r1c3, r1C3MenuItem);
        populateMenuItem(r2c1, r2C1MenuItem);
        populateMenuItem(r2c2, r2C2MenuItem);
        populateMenuItem(r2c3, r2C3MenuItem);
        
    }

	/**
	 * Cells are made INVISIBLE rather than GONE so the grid keeps its spacing. A cell shows only
	 * when its item has an icon URL.
	 */
	private void populateMenuItem(View menuUI, final MenuItem menuData) {
        if(menuData != null) {

            menuUI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String menuLabel = menuData.getName();
                    // Clicks are logged to analytics and the crash log here, which is why the
                    // no-log variant of the action handler is called next.
                    FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items", menuLabel);
                    CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
                    onClickActionWithoutLog(menuData, menuLabel);
                }
            });
            
            AQuery aq = new AQuery(menuUI);
            // The icon is a square a quarter of the device width; for example, a width of 1080
            // gives 270 by 270.
            int imageSize = ProjectUtil.DEVICE_WIDTH/4;
            
            menuUI.findViewById(R.id.menuImage).getLayoutParams().width = imageSize;
            menuUI.findViewById(R.id.menuImage).getLayoutParams().height = imageSize;
            
            IconImage image = menuData.getIcon();
            String url = image != null ? image.getImageURL() : null;
            
            if (url != null) {
                // The URL is expected to already carry a query string. With a size of 270 it gains
                // "&height=270&width=270&t=" plus the icon's last-modified value, so the URL
                // changes whenever that value changes.
                url += "&height=" + imageSize + "&width=" + imageSize + "&t=" + image.getLastModifed();
            }
            Log.i("Image Download", ""+url);
            if (url != null) {
                // AQuery loads the icon into menuImage, showing progressBarLayout while it loads,
                // with both the memory and file caches enabled.
                aq.id(R.id.menuImage).progress(R.id.progressBarLayout).image(url, true, true);
                menuUI.setVisibility(View.VISIBLE);
            } else {
                menuUI.setVisibility(View.INVISIBLE);
            }
        } else {
        	menuUI.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Header and menu handlers forward to the fly-out only when it exists; it is created in
     * setupScreen.
     */
    public void onContact(View v) {
        if (flyOutObserver != null) {
            flyOutObserver.onContact(v);
        }
    }
    
    public void closeMenu(View v) {
        if (flyOutObserver != null) {
            flyOutObserver.closeMenu(v);
        }
    }
    
    public void openMenu(View v) {
        if (flyOutObserver != null) {
            flyOutObserver.openMenu( v);
        }
    }
    
    /**
     * Builds one page per nearby place on demand. Each page is inflated fresh and filled from the
     * place at that position, and its click handler opens the item currently shown in the pager.
     */
    class HomeListingAdapter extends BasePageAdapter {
        private Activity _activity;
        private LayoutInflater inflater;
        private PlaceResults results;
        
        public HomeListingAdapter(Activity activity, PlaceResults results) {
            super();
            _activity = activity;
            this.results = results;
        }

        @Override
        public int getCount() {
        	// A null result set gives zero pages.
        	return results != null ? results.placeCount() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.location_item_v2, container, false);
            // The click handler acts on the pager's current item, not on this page's position.
            viewLayout.setOnClickListener(onclickCloseProperties);
            
            AbstractPlace ap = results.getPlace(position);
            
            String baseURL = ap.getThumbnailUrl() + "&width="+ProjectUtil.DEVICE_WIDTH/2 +"&quality=0.5";
            // The shared activity AQuery is rebound to this page's view, so the id lookups below
            // are scoped to the page.
            AQuery aq = listAQ.recycle(viewLayout);
            Log.i("Image Download", baseURL);
            
            TextView price = (TextView) viewLayout.findViewById(R.id.price);
            TextView pricePercentage = (TextView) viewLayout.findViewById(R.id.pricePercentage);
            View pricePercentageLayout = viewLayout.findViewById(R.id.pricePercentageLayout);
            TextView street = (TextView) viewLayout.findViewById(R.id.street);
            TextView cityState = (TextView) viewLayout.findViewById(R.id.cityState);
            TextView listingId = (TextView) viewLayout.findViewById(R.id.listingId);
            TextView homeSize = (TextView) viewLayout.findViewById(R.id.homeSize);
            TextView beds = (TextView) viewLayout.findViewById(R.id.beds);
            TextView baths = (TextView) viewLayout.findViewById(R.id.baths);
            TextView lotSize = (TextView) viewLayout.findViewById(R.id.lotSize);
            View lotSizeLayout = viewLayout.findViewById(R.id.lotSizeLayout);
            TextView distance = (TextView) viewLayout.findViewById(R.id.distance);
            TextView propertyStatus = (TextView) viewLayout.findViewById(R.id.propertyStatus);
            View distanceLayout = viewLayout.findViewById(R.id.distanceLayout);
            View openHouseLayout = viewLayout.findViewById(R.id.openHouseLayout);
            TextView openHouseText = (TextView) viewLayout.findViewById(R.id.openHouseText);
            TextView newListingText = (TextView)viewLayout.findViewById(R.id.newListingText);
            
            {
                int bg = _activity.getResources().getColor(R.color.app_header_background);
                // Keeps the header background's RGB but sets alpha to 112 of 255, making the
                // new-listing label a translucent strip.
                int overlayColor = Color.argb(112, Color.red(bg), Color.green(bg), Color.blue(bg));
                newListingText.setBackgroundColor(overlayColor);
            }
            
            View courtesyLayout = viewLayout.findViewById(R.id.courtesyLayout);            
            TextView resultLister = (TextView) viewLayout.findViewById(R.id.ResultLister);
            ImageView brLogo = (ImageView) viewLayout.findViewById(R.id.ResultBRLogo);
            
            // Optional badges start hidden, and the indicator loop below shows only the ones this
            // place carries.
            newListingText.setVisibility(View.GONE);
            openHouseLayout.setVisibility(View.GONE);
            pricePercentageLayout.setVisibility(View.GONE);
            
            String url = ap.getThumbnailUrl() + "&width="+ProjectUtil.DEVICE_WIDTH/2 +"&quality=0.5";
            Log.i("Image Download", url);
            // The thumbnail is requested at half the device width; a width of 1080 appends
            // "&width=540&quality=0.5". AQuery falls back to the no_photo drawable if loading
            // fails.
            aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, true, true, ProjectUtil.DEVICE_WIDTH, R.drawable.no_photo);
            
            // Listing information
            DisplayAttributes da = ap.getDisplayAttr();
            String priceStr = da != null ? da.getDisplayPrice() : null;
            String bedsStr = da != null ? da.getBeds() : null;
            String bathsStr = da != null ? da.getBaths() : null;
            String homeSizeStr = da != null ? da.getSqft() : null;
            String lotSizeStr = da != null ? da.getAcres() : null;
            String listingStatusStr = da != null ? da.getListingstatus() : null;
            ListingId ld = da != null ? da.getListingid() : null;
            String distStr = ap.getDistance();
            String streetStr = ap.getStreet();
            // Both city and state are needed; "Austin" and "TX" give "Austin, TX", and a missing
            // one hides the line.
            String cityStateStr = ap.getCity() != null && ap.getState() != null ? ap.getCity()+ ", " + ap.getState() : null;
            String listingIdStr = ld != null ? ld.getLabel() + " " + ld.getValue() + " " : null;
            if(streetStr != null){street.setText(streetStr); street.setVisibility(View.VISIBLE);}else{street.setVisibility(View.GONE);}
            if(cityStateStr != null){cityState.setText(cityStateStr); cityState.setVisibility(View.VISIBLE);}else{cityState.setVisibility(View.GONE);}
            if(priceStr != null){price.setText(priceStr); price.setVisibility(View.VISIBLE);}else{price.setVisibility(View.GONE);}
            // With no listing id, a place that reports a total of, say, 3 shows "3 Units"; a total
            // of zero hides the field.
            if(listingIdStr != null){listingId.setText(listingIdStr); listingId.setVisibility(View.VISIBLE);}
            else{
                int cnt = ap != null ? ap.getTotalPlaces() : 0;
                if (cnt > 0) {
                    listingId.setText(cnt+" Units");
                    listingId.setVisibility(View.VISIBLE);
                } else {
                    listingId.setVisibility(View.GONE);
                }
            }
            // Beds, baths and size show "--" instead of hiding, so that row keeps a fixed shape.
            if(bedsStr != null){beds.setText(bedsStr);}else{beds.setText("--");}
            if(bathsStr != null){baths.setText(bathsStr);}else{baths.setText("--");}
            if(homeSizeStr != null){homeSize.setText(homeSizeStr);}else{homeSize.setText("--");}
            // Lot size gets an " ac" suffix; "0.25" becomes "0.25 ac", and null hides the whole
            // lot-size row.
            if(lotSizeStr != null){lotSize.setText(lotSizeStr+" ac"); lotSizeLayout.setVisibility(View.VISIBLE);} else { lotSizeLayout.setVisibility(View.GONE); }
            if(listingStatusStr != null){propertyStatus.setText(listingStatusStr); propertyStatus.setVisibility(View.VISIBLE);} else {propertyStatus.setVisibility(View.GONE);}
            if(distStr != null && distStr.length() > 0){distance.setText(distStr); distanceLayout.setVisibility(View.VISIBLE);} else { distanceLayout.setVisibility(View.GONE); }
            String listerStr = ap.getLister();
            if(listerStr != null && listerStr.length() > 0){ resultLister.setText(listerStr); courtesyLayout.setVisibility(View.VISIBLE); } else { resultLister.setText(""); courtesyLayout.setVisibility(View.GONE); }

            boolean isLogoAvailable=false;
            if(ap.isShowDisclimerInSearch() && ap.getDisclaimerLogo() !=null)
                isLogoAvailable=true;

            // A disclaimer logo also shows courtesyLayout, even when the lister text above left it
            // hidden.
            if(isLogoAvailable) {
                brLogo.setImageBitmap(ap.getDisclaimerLogo());
                brLogo.setVisibility(View.VISIBLE);
                courtesyLayout.setVisibility(View.VISIBLE);
            }
            else
                brLogo.setVisibility(View.GONE);
            
            // "NL" shows the new-listing message, "PR" shows the percent change with a down arrow
            // for direction "D" and an up arrow otherwise, and "OH" shows the open-house message;
            // other types are ignored. A later indicator of the same type overwrites the earlier
            // one's text.
            Indicators indicators = ap.getShortIndicators();
            Collection<Indicator> listIndicators = indicators != null ? indicators.getIndicators() : null;
            if (listIndicators != null && listIndicators.size() > 0) {
                for (Indicator indicator : listIndicators) {
                    String indType = indicator.getType();
                    if("NL".equalsIgnoreCase(indType)){
                        newListingText.setText(indicator.getMessage());
                        newListingText.setVisibility(View.VISIBLE);
                    }else if("PR".equalsIgnoreCase(indType)){
                        pricePercentageLayout.setVisibility(View.VISIBLE);
                        PriceChange pc = indicator.getPchange();
                        pc.getPreviousPrice();
                        pricePercentage.setText(pc.getPercentChange() + "%");
                        ImageView priceChangeIndicatorImage = (ImageView) pricePercentageLayout.findViewById(R.id.priceChangeIndicatorImage);
                        priceChangeIndicatorImage.setImageResource("D".equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down : R.drawable.price_up);
                        pricePercentageLayout.invalidate();
                    }else if("OH".equalsIgnoreCase(indType)){
                        openHouseText.setText(indicator.getMessage());
                        openHouseLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // PagerAdapter requires the page to be added to the container; the returned view is
            // also the key that isViewFromObject compares.
            container.addView(viewLayout);
            return viewLayout;
        }
    }
    
    /**
     * Scrolling is stopped before the details load so the pager cannot move away from the selected
     * item.
     */
    View.OnClickListener onclickCloseProperties = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopScroll();
            showDetails(v);
        }
    };
    
    /**
     * Opens the saved property shown on the pager's current page; the pager's adapter must be a
     * HomeFavListAdapter for the cast to hold.
     */
    View.OnClickListener onclickSavedProperties = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {

            View savedPropertiesView = findViewById(R.id.savedProperties);
            ViewPager favListingViewPager = (ViewPager) savedPropertiesView.findViewById(R.id.propGallery);
            int curentIndex = favListingViewPager.getCurrentItem();
            HomeFavListAdapter adapter = (HomeFavListAdapter)favListingViewPager.getAdapter();
            SavedProperty property = adapter.getItem(curentIndex);
            handlePropertySelection(property);
        }
    };
    
    /**
     * Opens the saved search on the pager's current page; the adapter must be a
     * HomeFavSearchAdapter.
     */
    View.OnClickListener onclickSavedSearches = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {

            View searchView = findViewById(R.id.savedSearches);
            ViewPager favSearchViewPager = (ViewPager) searchView.findViewById(R.id.propGallery);
            int curentIndex = favSearchViewPager.getCurrentItem();
            HomeFavSearchAdapter adapter = (HomeFavSearchAdapter)favSearchViewPager.getAdapter();
            SavedSearch search = adapter.getItem(curentIndex);
            handleSearchSelection(search);
        }
    };
    
    /**
     * Single AQuery created in continueBuildingUI and recycled onto each page view by the listing
     * adapters.
     */
    AQuery listAQ;
    
    /**
     * Pages through saved properties; each page's root view is tagged with its SavedProperty,
     * which the edit and delete buttons rely on.
     */
    class HomeFavListAdapter extends BasePageAdapter {
        private Activity act;
        private LayoutInflater inflater;
        private List<SavedProperty> propList;
        
        public HomeFavListAdapter(Activity act, List<SavedProperty> propertiesList) {
            super();
            this.act = act;
            this.propList = propertiesList;
        }

        @Override
        public int getCount() {
            return propList != null ? propList.size(): 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched on first use and kept for later pages.
            if (inflater == null) {
                inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            View viewLayout =  inflater.inflate(R.layout.location_item_v2_for_saved_list, container, false);
            viewLayout.setOnClickListener(onclickSavedProperties);
            
            populateSavedProperty(viewLayout, propList.get(position));
            
            container.addView(viewLayout);
            return viewLayout;
        }

        /**
         * Returns null only when there is no list; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        public SavedProperty getItem(int index) {
            return propList != null ? propList.get(index) :  null;
        }

        protected void populateSavedProperty(View convertView, SavedProperty listing) {
            
            // The tag is set before anything else, so button handlers can find the listing through
            // their parent even when the property data below is missing.
            convertView.setTag(listing);
            TextView price = (TextView) convertView.findViewById(R.id.price);
            TextView pricePercentage = (TextView) convertView.findViewById(R.id.pricePercentage);
            View pricePercentageLayout = convertView.findViewById(R.id.pricePercentageLayout);
            TextView street = (TextView) convertView.findViewById(R.id.street);
            TextView cityState = (TextView) convertView.findViewById(R.id.cityState);
            TextView listingId = (TextView) convertView.findViewById(R.id.listingId);
            TextView homeSize = (TextView) convertView.findViewById(R.id.homeSize);
            TextView beds = (TextView) convertView.findViewById(R.id.beds);
            TextView baths = (TextView) convertView.findViewById(R.id.baths);
            TextView lotSize = (TextView) convertView.findViewById(R.id.lotSize);
            TextView userNotes = (TextView) convertView.findViewById(R.id.userNotes);
            View lotSizeLayout = convertView.findViewById(R.id.lotSizeLayout);
            TextView distance = (TextView) convertView.findViewById(R.id.distance);
            TextView propertyStatus = (TextView) convertView.findViewById(R.id.propertyStatus);
            View distanceLayout = convertView.findViewById(R.id.distanceLayout);
            View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
            TextView openHouseText = (TextView) convertView.findViewById(R.id.openHouseText);
            TextView newListingText = (TextView)convertView.findViewById(R.id.newListingText);
            
            View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);            
            TextView resultLister = (TextView) convertView.findViewById(R.id.ResultLister);
            ImageView brLogo = (ImageView) convertView.findViewById(R.id.ResultBRLogo);
            
            newListingText.setVisibility(View.GONE);
            openHouseLayout.setVisibility(View.GONE);
            pricePercentageLayout.setVisibility(View.GONE);
            
            com.lorranix.android.xml.Property p = listing.getProp();
            // Without property data, only the tag and the hidden badges are applied, and the rest
            // of the layout keeps its defaults.
            if (p != null) {
                
                // The user-notes field shows the name the listing was saved under.
                userNotes.setText(listing.getName());
                
                AQuery aq = listAQ.recycle(convertView);
                Image listingImage  = listing.getImage();
                if (listingImage != null) {
                    String url = listingImage.getImageURL() + "&width=" + ProjectUtil.DEVICE_WIDTH/2 + "&quality=0.5";
                    Log.i("Image Download", url);
                    // Same thumbnail sizing as the nearby pages, but with only the memory cache
                    // enabled.
                    aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, true, false, ProjectUtil.DEVICE_WIDTH, R.drawable.no_photo);
                }
                
                // Listing information
                DisplayAttributes da = p.getDisplayAttributes();
                String priceStr = da != null ? da.getDisplayPrice() : null;
                String bedsStr = da != null ? da.getBeds() : null;
                String bathsStr = da != null ? da.getBaths() : null;
                String homeSizeStr = da != null ? da.getSqft() : null;
                String lotSizeStr = da != null ? da.getAcres() : null;
                String listingStatusStr = da != null ? da.getListingstatus() : null;
                ListingId ld = da != null ? da.getListingid() : null;
                String distStr = p.getDistance();
                String streetStr = p.getStreet();
                String cityStateStr = p.getCity() != null && p.getState() != null ? p.getCity()+ ", " + p.getState() : null;
                String listingIdStr = ld != null ? ld.getLabel() + " " + ld.getValue() + " " : null;
                
                if(streetStr != null){street.setText(streetStr); street.setVisibility(View.VISIBLE);}else{street.setVisibility(View.GONE);}
                if(cityStateStr != null){cityState.setText(cityStateStr); cityState.setVisibility(View.VISIBLE);}else{cityState.setVisibility(View.GONE);}
                if(priceStr != null){price.setText(priceStr); price.setVisibility(View.VISIBLE);}else{price.setVisibility(View.GONE);}
                if(listingIdStr != null){listingId.setText(listingIdStr); listingId.setVisibility(View.VISIBLE);}else{listingId.setVisibility(View.GONE);}
                if(bedsStr != null){beds.setText(bedsStr);}else{beds.setText("--");}
                if(bathsStr != null){baths.setText(bathsStr);}else{baths.setText("--");}
                if(homeSizeStr != null){homeSize.setText(homeSizeStr);}else{homeSize.setText("--");}
                if(lotSizeStr != null){lotSize.setText(lotSizeStr+" ac"); lotSizeLayout.setVisibility(View.VISIBLE);} else { lotSizeLayout.setVisibility(View.GONE); }
                if(listingStatusStr != null){propertyStatus.setText(listingStatusStr); propertyStatus.setVisibility(View.VISIBLE);} 
                if(distStr != null && distStr.length() > 0){distance.setText(distStr); distanceLayout.setVisibility(View.VISIBLE);} else { distanceLayout.setVisibility(View.GONE); }
                distanceLayout.setVisibility(View.GONE);
                Courtesy c = p.getCourtesy();
                // Courtesy text is label plus value; when both are empty the result is a single
                // space, which the trim check below treats as blank and hides.
                String listerStr =  c != null ? (c.getLabel() + " " + c.getValue()) : null;
                if(listerStr != null && listerStr.trim().length() > 0){ resultLister.setText(listerStr); courtesyLayout.setVisibility(View.VISIBLE); } else { courtesyLayout.setVisibility(View.GONE); }

                PropertyDetail pd = p.getDetails();
                Disclaimer d = pd != null ? pd.getDisclaimer() : null;
                Image logo = d != null ? d.getLogo() : null;
                // The broker logo shows only when the disclaimer allows a logo in search results
                // and a logo image exists; its URL takes the size suffix from
                // ProjectUtil.getBRLogoSize.
                boolean logoinSearch = d != null && d.isLogoInSearchResult();
                if(logoinSearch && logo != null) {
                    String brUrl = logo.getImageURL() + ProjectUtil.getBRLogoSize();
                    Log.i("Image Download", brUrl);
                    aq.id(R.id.ResultBRLogo).image(brUrl, true, true);
                    brLogo.setVisibility(View.VISIBLE);
                }else{
                    aq.id(R.id.ResultBRLogo).gone();
                }
                
                Indicators indicators = p.getIndicators();
                Collection<Indicator> listIndicators = indicators != null ? indicators.getIndicators() : null;
                if (listIndicators != null && listIndicators.size() > 0) {
                    // Same indicator handling as the nearby-listing pages: "NL", "PR" and "OH" are
                    // recognized and other types are ignored.
                    for (Indicator indicator : listIndicators) {
                        String indType = indicator.getType();
                        if("NL".equalsIgnoreCase(indType)){
                            newListingText.setText(indicator.getMessage());
                            newListingText.setVisibility(View.VISIBLE);
                        }else if("PR".equalsIgnoreCase(indType)){
                            pricePercentageLayout.setVisibility(View.VISIBLE);
                            PriceChange pc = indicator.getPchange();
                            pc.getPreviousPrice();
                            pricePercentage.setText(pc.getPercentChange() + "%");
                            ImageView priceChangeIndicatorImage = (ImageView) pricePercentageLayout.findViewById(R.id.priceChangeIndicatorImage);
                            priceChangeIndicatorImage.setImageResource("D".equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down : R.drawable.price_up);
                            pricePercentageLayout.invalidate();
                        }else if("OH".equalsIgnoreCase(indType)){
                            openHouseText.setText(indicator.getMessage());
                            openHouseLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                
                // The notification icon shows only when the NOTIFICATIONS_ENABLED config value is
                // "true", ignoring case; active settings show notify, and missing or inactive
                // settings show notify_off.
                if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED"))) {
                    convertView.findViewById(R.id.editNotification).setVisibility(View.GONE);
                } else {
                    ImageView im = (ImageView) convertView.findViewById(R.id.editNotification);
                    NotificationSettings notificationSettings = listing.getNotificationSettings();
                    if (notificationSettings != null && notificationSettings.isActive()) {
                        im.setImageResource(R.drawable.notify);
                    } else {
                        im.setImageResource(R.drawable.notify_off);
                    }
                    im.setVisibility(View.VISIBLE);
                }
            }
            
        }
        
    }
    
    /**
     * Pages through saved searches; each page's root is tagged with its SavedSearch for the edit
     * and delete handlers.
     */
    class HomeFavSearchAdapter extends BasePageAdapter {
        
        private Activity act;
        private LayoutInflater inflater;
        private List<SavedSearch> searchList;
        
        public HomeFavSearchAdapter(Activity act, List<SavedSearch> searchList) {
            super();
            this.act = act;
            this.searchList = searchList;
        }

        @Override
        public int getCount() {
            return searchList != null ? searchList.size() : 0 ;
        }

        /**
         * Returns null only when the list itself is null; a bad index throws.
         */
        public SavedSearch getItem(int index) {
            return searchList != null ? searchList.get(index) : null;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched on first use and reused for later pages.
            if (inflater == null) {
                inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            View viewLayout =  inflater.inflate(R.layout.home_saved_searches_item, container, false);
            viewLayout.setOnClickListener(onclickSavedSearches);
            populateSavedSearch(viewLayout, searchList.get(position));
            
            container.addView(viewLayout);
            return viewLayout;
        }

        public void populateSavedSearch(View adapterView, SavedSearch savedSearch) {
            
            // The tag goes on the inflated root so that buttons placed directly inside it can read
            // the search from their parent.
            adapterView.setTag(savedSearch);
            TextView searchName = (TextView) adapterView.findViewById(R.id.searchName);
            
            TextView searchFilters = (TextView) adapterView.findViewById(R.id.searchFilters);
            TextView searchSummary = (TextView) adapterView.findViewById(R.id.searchSummary);
            
            String name = savedSearch.getName();
            String summary = savedSearch.getSummary();
            String refines = savedSearch.getSearchInfo();
            
            if(name != null){searchName.setText(name); searchName.setVisibility(View.VISIBLE);} else {searchName.setVisibility(View.GONE);}
            
            if(summary != null){searchSummary.setText(summary); searchSummary.setVisibility(View.VISIBLE); } else {searchSummary.setVisibility(View.GONE);}
            
            // The filters text and the title2 label are shown or hidden together, so a label never
            // appears without filters.
            if(refines != null){
                searchFilters.setText(refines); 
                searchFilters.setVisibility(View.VISIBLE);
                adapterView.findViewById(R.id.title2).setVisibility(View.VISIBLE);
            } else {
                searchFilters.setVisibility(View.GONE);
                adapterView.findViewById(R.id.title2).setVisibility(View.GONE);
            }
            
            // Same notification-icon rule as for saved properties, driven by the
            // NOTIFICATIONS_ENABLED config value.
            if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED"))) {
                adapterView.findViewById(R.id.editNotification).setVisibility(View.GONE);
            } else {
                ImageView im = (ImageView) adapterView.findViewById(R.id.editNotification);
                NotificationSettings notificationSettings = savedSearch.getNotificationSettings();
                if (notificationSettings != null && notificationSettings.isActive()) {
                    im.setImageResource(R.drawable.notify);
                } else {
                    im.setImageResource(R.drawable.notify_off);
                }
                im.setVisibility(View.VISIBLE);
            }
            
        }
        
        
    }

    @Override
    public void onPause() {
        // Stops the timer so no page changes are posted while paused; onResume restarts it through
        // updateListings when results exist.
        super.onPause();
        stopScroll();
    }
    @Override
    public void onGPSUpdate(Location location) {
        // The new location is passed to the fly-out, and a first nearby fetch that found no
        // location is tried again while results is still null.
        super.onGPSUpdate(location);
        if (flyOutObserver != null) {
            flyOutObserver.setCurrentLocation(location);
        }
        if(results == null){
        	getNextPage();
        }
    }
    
    /**
     * Schedules a page advance every 3000 ms after the given delay, only when no timer exists. The
     * task runs the pager change on the UI thread because views may only be touched there.
     */
    private void setupScroll(int initialdelay) {
        CrashReporter.logCrashLyticsLog("Start scrolling images:");
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int count = closestPropertyAdapter.getCount();
                        int currentItem = closestPropertyViewPager.getCurrentItem();
                        // Wraps to the first page at the end; with 5 pages and page 4 showing, 4 +
                        // 1 >= 5 selects page 0. With no pages it stays at 0.
                        closestPropertyViewPager.setCurrentItem(currentItem + 1 >= count ? 0 : currentItem + 1);
                    }
                });
            }
        };
        if(scroll == null){
            scroll = new Timer();
            scroll.scheduleAtFixedRate(tt, initialdelay, 3000);
        }
    }
    
    /**
     * Cancelling discards the timer's pending task, and the null lets setupScroll create a new
     * Timer later.
     */
    private void stopScroll(){
        if(scroll != null){
            scroll.cancel();
            scroll = null;
        }
    }
    
    /**
     * Opens the item currently shown in the nearby pager, and does nothing before the pager has
     * been found.
     */
    public void showDetails(View v) {
        if(closestPropertyViewPager != null){
            stopScroll();
            handleItemSelect(closestPropertyViewPager.getCurrentItem());            
        }
    }
    
    /**
     * Positions at or past the total place count are ignored. A place that needs more data is
     * filled in the background before the details open; otherwise the details open at once.
     */
    protected void handleItemSelect(int position) {
        if(position < results.getTotalPlaces()) {
            final AbstractPlace p = results.getPlace(position);
            CrashReporter.logCrashLyticsLog("Details : Selected Listing:"+p.getAddress());
            if (p != null && p.needsData()) {
                SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving information...") {

                    @Override
                    protected void doneLoading() {
                        showDetails(position, p);
                    }

                    @Override
                    protected void doSearch() {
                        p.forwardFill();
                    }
                };
                sr.go();
            } else if(p != null) {
                showDetails(position, p);
            }
        }
    }
    
    /**
     * Property places open ResultDetail with the whole result set and the position; any other
     * place opens AdvancedUIPropertyList with just that place. In both cases the data goes through
     * DataDictionary under the key given as "chacheParam".
     */
    public void showDetails(int position, AbstractPlace p) {
        FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");
        if(p instanceof Property) {
            DataDictionary.getInstance().putData("searchresults", results);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "searchresults");
            ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "ResultDetail", extras, false);
        } else {
            DataDictionary.getInstance().putData("locationlist", p);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("searchpos", position);
            extras.put("chacheParam", "locationlist");
            ProjectUtil.sendIntentWithFilters(HomeScreen9.this, "AdvancedUIPropertyList", extras, false);
        }
    }

    @Override
    protected void addHeaderBar() {
        // The header uses the brand header color and image, and a tap anywhere on it opens the
        // contact flow through onContact.
        ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
        hdr.setBackgroundColor(_brandConfig.getHeaderColor());
        setHeaderImage(hdr);
        hdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContact(v);
            }
        });
        
    }
    /**
     * Uses the brand's header bitmap when there is one, and otherwise the bundled login_header
     * drawable; it does nothing without a header view or brand config.
     */
    protected void setHeaderImage(ViewGroup hdr) {
        if(hdr != null && _brandConfig != null){
            Bitmap headerBitmap = null;
            BitmapDrawable headerDrawable = null;
            headerBitmap = _brandConfig.getHeaderImage();
            if(headerBitmap != null){
                headerDrawable = new BitmapDrawable(getResources(), headerBitmap);
            }
            if(headerDrawable==null){
                headerDrawable = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.login_header));
            }
            if (headerDrawable != null) {
                ImageView iv = (ImageView)hdr.findViewById(R.id.headerimage);
                iv.setImageDrawable(headerDrawable);
            }
        }
    }

	private void getNextPage() {
        //TODO: May need to consider semaphore or similar to safe guard this method
        if (searchThread == null) {
            // Created once and reused. doneLoading shows the pager only for an error-free result
            // with at least one place; otherwise it hides the spinner and leaves the gallery
            // invisible.
            searchThread = new SearchRunnable(this, 2, "", false) {
                
                @Override
                protected void doneLoading() {
                    if (results != null && !results.isError() && results.getTotalPlaces() > 0) {
                        updateListings(results);
                    } else {
                        findViewById(R.id.dynamicListingsLayout).findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.dynamicListingsLayout).findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
                    }
                }
                
                @Override
                protected void doSearch() {
                    // Falls back to the best last known location when no GPS update has arrived;
                    // with no location, nothing is fetched and results stays null.
                    if (curentLocation == null && gpsManager != null) {
                        curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen9.this);
                    }
                    if (curentLocation != null) {
                        // The first fetch creates results and asks for page 0; later fetches
                        // append the next page to the same object, so a current page of 0 requests
                        // page 1.
                        int page = 0;
                        if (results == null) {
                            results = new PlaceResults();
                        } else {
                            page = results.getCurrentPage() + 1;
                        }
                        _server.search(16, page, results, resultsPerPage);
                    }
                }
            };
        }
        
        // Starting only when idle stops onResume and onGPSUpdate from launching the same fetch
        // twice.
        if (searchThread != null && !searchThread.isRunning()) {
            searchThread.go();
        }
    }
    

    /**
     * Swaps in a new adapter for the given results and restores the page that was showing, since
     * setting an adapter resets the pager. It then restarts auto-scroll after a 5000 ms delay, and
     * any touch stops it.
     */
    private void updateListings(PlaceResults results) {
        
        if (closestPropertyViewPager == null) {
            closestPropertyViewPager = (ViewPager) findViewById(R.id.propGallery);
        }
        
        int currentPos = closestPropertyViewPager.getCurrentItem();
        
        closestPropertyAdapter = new HomeListingAdapter(this, results);
        
        findViewById(R.id.dynamicListingsLayout).findViewById(R.id.progressBar).setVisibility(View.GONE);
        closestPropertyViewPager.setVisibility(View.VISIBLE);
        
        findViewById(R.id.dynamicListingsLayout).findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
        
        closestPropertyViewPager.setAdapter(closestPropertyAdapter);

        closestPropertyViewPager.invalidate();
        // Page 0 needs no restore, because that is where a new adapter starts.
        if (currentPos > 0) {
            closestPropertyViewPager.setCurrentItem(currentPos);
        }
        setupScroll(5000);
        closestPropertyViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopScroll();
                // Returning false lets the pager still handle the swipe after scrolling is
                // stopped.
                return false;
            }
        });
        
    }
    
    /**
     * Shared page bookkeeping for the three pagers: each page is keyed by its own view, and
     * destroyItem casts the page to RelativeLayout, so every page layout's root must be a
     * RelativeLayout.
     */
    abstract class BasePageAdapter extends PagerAdapter {
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
