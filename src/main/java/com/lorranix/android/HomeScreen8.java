/*
 * Builds a home screen whose header, fly-out menu and grid menu come from the brand configuration
 * and the login response, with a pager of nearby listings that scrolls by itself.
 * continueBuildingUI sets the shared AQuery and brand, then setupScreen lays out colors, the
 * header, the fly-out observer and the grid. Listings come from a background SearchRunnable
 * started in onResume, or on a GPS update while no results exist. When it finishes, updateListings
 * installs a HomeListingAdapter and starts a Timer that advances one page every three seconds.
 * Touching the pager, opening details or pausing cancels that timer.
 */
package com.lorranix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorranix.android.addons.FlyOutObserver;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreen8 extends HomeActivity {

	/**
	 * Shared by the search thread, the adapter and the details screens. It stays null until a
	 * search runs with a known location.
	 */
	PlaceResults results = null;
	
	/**
	 * Created lazily once in getNextPage and reused for later pages. It is only started when not
	 * already running.
	 */
	SearchRunnable searchThread = null;

	/**
	 * Set in continueBuildingUI and recycled for each pager page in instantiateItem, so the
	 * adapter needs it set first.
	 */
	AQuery listAQ;
	
	/**
	 * Non-null only while auto-scrolling. setupScroll does nothing while it is set, so at most one
	 * timer runs.
	 */
	Timer scroll = null;
	
	private Spinner citySpinner;
	private RefineSettings cities = null;
	private ViewPager viewPager = null;


	/**
	 * Replaced on every updateListings call. The timer task reads its count on each tick.
	 */
	protected PagerAdapter adapter;

	/**
	 * Created in initBehaviours during setupScreen, which is why most view callbacks null-check
	 * it.
	 */
	FlyOutObserver flyOutObserver = null;



	int backgroundColor;
	int textColor;

	@Override
	protected void continueBuildingUI() {
		listAQ = new AQuery(this);
		// The brand must be set before setupScreen, which reads its colors straight away.
		_brandConfig = SearchProvider.getHomeBrand();
		setupScreen();
	}

	private void initBehaviours() {
		flyOutObserver  = new FlyOutObserver(this, _server, curentLocation);
	}
	
	public void setupScreen(){
		setContentView(R.layout.home_layout_8);
		// One color, the brand background at alpha 34, is used for both the screen area and the
		// left drawer.
		int screenBgColor = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor(), 34);
		ProjectUtil.adjustAlpha(_brandConfig.getHeaderTextColor(), 221);
		findViewById(R.id.screenArea).setBackgroundColor(screenBgColor);
		findViewById(R.id.leftDrawerScreen).setBackgroundColor(screenBgColor);
		
		addHeaderBar();
		// The observer is created here, before buildMenuItems below needs it.
		initBehaviours();
		
		// Without a login response both menu lists stay null. The grid is then left empty.
		Response loginResponse = _server.getLoginServerResp();
		Menu mainMenu = null;
		if(loginResponse != null) {
			mainMenu =  loginResponse.getMainMenu().getMenu();
		}
		
		List<MenuItem> flyOutMenuItemList = null;
		// Fly Out menu items
		if(mainMenu != null) {
			// Segment "2" feeds the fly-out list and segment "1" feeds the grid.
			flyOutMenuItemList = mainMenu.getMenuItemsBySegment("2");
		}
		
		List<MenuItem> mainMenuGridItemList = null;
		if (mainMenu != null) {
			mainMenuGridItemList = mainMenu.getMenuItemsBySegment("1");
		} 
				
		// Build the fly out list
		flyOutObserver.buildMenuItems(flyOutMenuItemList);

		//Build grid menu items
		buildHomeScreenMenuItems(mainMenuGridItemList);

	}

	
	private void initAngleResources()
	{
		BrandingInformation brinfo = null;
		// When the signature app id is 1, the brand from loaded results is preferred. In every
		// case it falls back to _brandConfig.
		if(ProjectUtil.getSignatureAppId(null) == 0x01) {
			brinfo = null;
			if(results != null) {
				brinfo = results.getBrand();
			}
		}
		
		if(brinfo == null) {
			brinfo = _brandConfig;
		}
		
		AQuery aq = new AQuery(this);
		StringBuilder wedgeUrl = new StringBuilder(DataProvider._baseUrl);
		// The height is 10% of the header height, truncated to an int. For example, a header of
		// 305 gives height=30.
		wedgeUrl.append("Wedge?b=" ).append(brinfo.getBrandCode()).append("&width=" ).append(ProjectUtil.DEVICE_WIDTH)
		.append("&height=").append((int)(ProjectUtil.getHeaderHeight() * 0.10));
		// The two true flags ask AQuery to use its memory and file caches.
		aq.id(R.id.topAngleImage).image(wedgeUrl.toString(), true, true);
		Log.i("URL", wedgeUrl.toString());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Looked up again on each resume because setupScreen replaces the content view. No results
		// starts a search, zero places shows the placeholder, otherwise the pager is rebuilt.
		viewPager = (ViewPager) findViewById(R.id.propGallery);
		if(results == null) {
			getNextPage();
		}else {
			if(results.getTotalPlaces() < 1) {
				findViewById(R.id.background_image_view).setBackgroundResource(R.drawable.home_listings_placeholder);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
			}else if(viewPager != null) {
				updateListings(results);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The activity's default back handling runs only when the fly-out observer returns false.
		if(!flyOutObserver.onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	private void buildHomeScreenMenuItems(List<MenuItem> menuItems) {
		ViewGroup hsv = (ViewGroup) findViewById(R.id.menuItems);
		findViewById(R.id.menuItemsLayout).setBackgroundColor(Color.WHITE);
		// Cleared first so rebuilding the grid doesn't add duplicate items.
		hsv.removeAllViews();
		if(menuItems != null) {
			for (MenuItem mi : menuItems) {
				View menuUI = View.inflate(this, R.layout.home_menu_item_v2, null);
				menuUI.findViewById(R.id.lineSeparator).setBackgroundColor(0x22000000);
				populateMenuItem(menuUI, mi);
				hsv.addView(menuUI);
			}
		}
	}

	private void populateMenuItem(View menuUI, final MenuItem menuData) {
		// A null item is made INVISIBLE rather than GONE, so it still takes up its place in the
		// grid.
		if(menuData != null ) {
			menuUI.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					String menuLabel = menuData.getName();
					FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items", menuLabel);
					CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
					onClickActionWithoutLog(menuData, menuLabel);
				}});
			
			AQuery aq = new AQuery(menuUI);
			
			// Icons are square at a quarter of the device width. For example, 1080 gives 270 by
			// 270.
			final int imageSize = ProjectUtil.DEVICE_WIDTH / 4;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().width = imageSize;
			menuUI.findViewById(R.id.menuImage).getLayoutParams().height = imageSize;
			
			// prepare image url
			IconImage menuImage = menuData.getIcon();
			String menuImageUrl = (menuImage != null)? menuImage.getImageURL() : null;
			if(menuImageUrl != null) {
				// The size and last-modified value are added to the URL. A changed icon then gets
				// a new URL, and AQuery's URL-keyed cache won't return the old image.
				menuImageUrl += "&height=" + imageSize + "&width=" + imageSize + "&t=" +menuImage.getLastModifed();
			}
			Log.i("Image Download",  ""+menuImageUrl);
			// Items whose icon has no URL are hidden.
			if(menuImageUrl != null) {
				aq.id(R.id.menuImage).progress(R.id.progressBarLayout).image(menuImageUrl, true, true);
				menuUI.setVisibility(View.VISIBLE);
			}else{
				menuUI.setVisibility(View.INVISIBLE);
			}
		}else {
			menuUI.setVisibility(View.INVISIBLE);
		}
	}

	public void onContact(View v) {
		if(flyOutObserver != null) {
			flyOutObserver.onContact(v);
		}
	}

	private void setupScroll(int initialdelay){
		CrashReporter.logCrashLyticsLog("Start scrolling images:");

		TimerTask tt = new TimerTask(){
			public void run(){
				// TimerTask runs on the timer's own thread, so the ViewPager is moved on the UI
				// thread.
				runOnUiThread(new Runnable(){
					public void run(){
						int count = adapter.getCount();
						int currentItem = viewPager.getCurrentItem();
						// Wraps to the first page. With count 5, item 4 goes to 0.
						viewPager.setCurrentItem(((currentItem + 1) >= count)?0:(currentItem + 1));  //modded count
					}//end anon
				});//end anon
			}
		};//end anon

		// If a timer already exists, the new task is dropped. Otherwise the first move comes after
		// initialdelay ms and the next ones every 3000 ms.
		if(scroll == null){
			scroll = new Timer();
			scroll.scheduleAtFixedRate(tt,initialdelay,3000);
		}
	}

	private void stopScroll(){
		if(scroll != null){
			scroll.cancel();
			// A cancelled Timer cannot be scheduled again, so it is cleared for setupScroll to
			// create a new one.
			scroll = null;
		}
	}
	
	public void closeMenu(View v) {
		if(flyOutObserver != null) {
			flyOutObserver.closeMenu(v);
		}
	}

	public void showDetails(View v) {
		if(viewPager != null) {
			// Scrolling stops before the current item is read, so the page shown is the one
			// opened.
			stopScroll();
			int position = viewPager.getCurrentItem();
			handleItemSelect(position);
		}
	}

	public void openMenu(View v) {
		if(flyOutObserver != null) {
			flyOutObserver.openMenu(v);
		}
	}


	protected void handleItemSelect(final int position) {
		// Positions past the total are ignored. results must already be non-null here.
		if(position < results.getTotalPlaces()) {
			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:" + p.getAddress());
			// Places needing data are filled in the background by forwardFill, and details open in
			// doneLoading. Complete places open at once.
			if(p != null && p.needsData()){
				SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving information..."){
					@Override
					protected void doneLoading() {
						showDetails(position, p);	
					}

					@Override
					protected void doSearch() {
						p.forwardFill();
						
					}};
				sr.go();
			}
			else if(p != null) {
				showDetails(position, p);
			}
		}
	}

	public void showDetails(int position, AbstractPlace p) {
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");
		// A Property sends the whole result set with its position to ResultDetail. Any other place
		// is stored itself under "locationlist" for AdvancedUIPropertyList. In both cases
		// "chacheParam" names the DataDictionary key used.
		if(p instanceof Property) {
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("searchpos", position);
			params.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(HomeScreen8.this, "ResultDetail", params, false);
		}else { 
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("searchpos", position);
			params.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(HomeScreen8.this, "AdvancedUIPropertyList", params, false);

		}
		
	}

	@Override
	protected void addHeaderBar() {
		//setBackgroundColor for header
		ViewGroup hdr = (ViewGroup) findViewById(R.id.homeHeader);
		setHeaderImage(hdr);

		hdr.findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvancedSearch.cleanRetainedValues();
				List<String> categoryList = new ArrayList<String>();
				categoryList.add(getPackageName());
				// The search screen template comes from app config, with "0" when unset. It is
				// sent with the package name as an intent category.
				String searchScreenName = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
				if(searchScreenName == null) {
					searchScreenName = "0";
				}
				categoryList.add(searchScreenName);

				ProjectUtil.sendIntentWithFiltersAndCategory(HomeScreen8.this, "AdvancedSearch", null, null, categoryList, false);
			}	

		});

		hdr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContact(v);
			}	

		});

		// The wedge image is reloaded on every header rebuild, so it can switch to the results'
		// brand once listings load.
		initAngleResources();
	}

	protected void setHeaderImage(ViewGroup hdr) {
		if(hdr != null) {

			BrandingInformation brinfo = null;
			if(ProjectUtil.getSignatureAppId(null) == 0x01) {
				brinfo = null;
				if(results != null) {
					brinfo = results.getBrand();
				}
			}

			if(brinfo == null)
				brinfo = _brandConfig;

			if(brinfo != null) {
				hdr.setBackgroundColor(brinfo.getHeaderColor());

				// A light header gets the dark menu and search icons, and a dark header gets the
				// light ones.
				if(!ProjectUtil.isDarkColor(brinfo.getHeaderColor())) {
					((ImageView) findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_dark);
					((ImageView) findViewById(R.id.searchIcon)).setImageResource(R.drawable.search_mirror);
				}else { 
					((ImageView) findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_light);
					((ImageView) findViewById(R.id.searchIcon)).setImageResource(R.drawable.search_mirror_white);
				}

				AQuery aq = new AQuery(hdr);

				// Image order: a ready bitmap first, then the master image URL with a timestamp,
				// then the plain image URL, then the brand's header URL. login_header is AQuery's
				// fallback.
				Bitmap headerImage = brinfo.getHeaderImage();
				BrandingInfo brinfoXmlObject = brinfo.getBrinfoXmlObject();

				BrandInfoImage headerImageObj = null;
				if(brinfoXmlObject != null) {
					headerImageObj = brinfoXmlObject.getMasterImage();	
				}

				if(headerImageObj == null && brinfoXmlObject != null) {
					headerImageObj = brinfoXmlObject.getImage();	
				}

				if(headerImage != null) {
					aq.id(R.id.headerimage).image(headerImage);
				}else { 
					String headerImageURL = null;

					if(headerImageObj != null && headerImageObj.getImageURL() != null) {
						headerImageURL = headerImageObj.getImageURLWithHeightAndWidth();
						headerImageURL += "&timestamp="+ headerImageObj.getLastModifed();
					}

					if(headerImageURL == null) {
						headerImageURL = brinfo.getHeaderImageUrl();
					}

					Log.i("URL", headerImageURL);
					aq.id(R.id.headerimage).image(headerImageURL, true, true, 0, R.drawable.login_header
							);
				}
			}

		}
	}

	private void getNextPage() {
		// Built only once. Later calls reuse the same runnable and start it only when it is idle.
		if(searchThread == null) {
			searchThread = new SearchRunnable(this, 2, "", false){

				@Override
				protected void doneLoading() {
					if(flyOutObserver != null) {
						flyOutObserver.updateFlyoutHeader();
					}
					// On an error or empty result, the spinner and the pager are both hidden.
					if(results == null || results.isError() || results.getTotalPlaces() <= 0) {
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
					} else {
						updateListings(results);
					}
				}

				@Override
				protected void doSearch() {
					int page = 0;
					// Falls back to the GPS manager's last known location when no fix has come
					// yet.
					if(curentLocation == null && gpsManager != null) {
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen8.this);
					}
					
					// With no location no search runs, results stays null, and onGPSUpdate retries
					// later.
					if(curentLocation != null) {
						if(results == null) {
							results = new PlaceResults();
						}else { 
							// The first search asks for page 0. Each later one asks for the
							// current page plus one, filling the same results object.
							page = results.getCurrentPage();
							page ++;
						}

						_server.search(16, page, results, resultsPerPage);
					}
				}
			};

		}
		if(searchThread != null && !searchThread.isRunning()) {
			searchThread.go(); //run the next page.
		}

	}

	private void updateListings(PlaceResults results) {
		if(viewPager == null) {
			viewPager = (ViewPager) findViewById(R.id.propGallery);
		}
		// setAdapter resets the pager to item 0, so the position from before is put back when it
		// was past 0.
		int currentPos = viewPager.getCurrentItem();
		adapter = new HomeListingAdapter(this, results);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
		viewPager.setAdapter(adapter);
		viewPager.invalidate();
		if(currentPos > 0) {
			viewPager.setCurrentItem(currentPos);
		}
		// The header is rebuilt so a brand carried by the results can take effect.
		addHeaderBar();
		// The first automatic page change comes after 5 seconds.
		setupScroll(5000);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopScroll();
				// Returning false lets the pager still handle the swipe after scrolling stops.
				return false;
			}
		});

	}



	/**
	 * One page per loaded place. Each page view is inflated on demand and removed when the pager
	 * drops it.
	 */
	class HomeListingAdapter extends PagerAdapter  {

		// Declare Variables
		private Activity _activity;
		private LayoutInflater inflater;

		private PlaceResults results;


		// Constructor
		public HomeListingAdapter(Activity activity, PlaceResults results) {
			this._activity = activity;
			this.results = results;
		}

		@Override
		public int getCount() {
			// Counts loaded places (placeCount), unlike handleItemSelect, which checks
			// getTotalPlaces.
			return (results != null)?results.placeCount():0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			View viewLayout = inflater.inflate(R.layout.home_location_item_v4, 
					container, false);

			AbstractPlace ap = results.getPlace(position);

			// Thumbnails are requested at half the device width and quality 0.5. For example, 1080
			// gives width=540.
			String baseURL = ap.getThumbnailUrl() + "&width="+ (ProjectUtil.DEVICE_WIDTH / 2) + "&quality=0.5";

			// Reuses the activity's AQuery, bound to this page's view.
			AQuery aq = listAQ.recycle(viewLayout);

			Log.i("Image Download",  baseURL);

			TextView street = (TextView)viewLayout.findViewById(R.id.street);
			TextView cityState = (TextView)viewLayout.findViewById(R.id.cityState);
			TextView price = (TextView)viewLayout.findViewById(R.id.price);

			// setting up an indicator on thumbnail   
			final TextView listingProviderIndicator = (TextView) viewLayout.findViewById(R.id.listingProviderIndicator);
			// Hidden by default and shown only for an indicator of type "WLL", ignoring case. When
			// several match, the last one's message stays.
			if (listingProviderIndicator != null) {
				listingProviderIndicator.setVisibility(View.GONE);
			}


			Indicators indicators = ap.getShortIndicators();
			Collection<Indicator> listIndicators = (indicators != null)? indicators.getIndicators() : null;
			if(listIndicators != null  && listIndicators.size() > 0) {
				for(Indicator indicator : listIndicators) {
					String indType = indicator.getType();
					if("WLL".equalsIgnoreCase(indType) && listingProviderIndicator != null ) {
						listingProviderIndicator.setText(indicator.getMessage());
						listingProviderIndicator.setVisibility(View.VISIBLE);
					}
				} 
			}

			street.setText(ap.getStreet());
			cityState.setText(ap.getCity() + ", " + ap.getState());
			price.setText(ap.getPrice());

			aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout)
				.image(baseURL, true, true,0, R.drawable.no_photo,
						new BitmapAjaxCallback()
			{

				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					// The bitmap is only set when the status code is 200.
					if(status.getCode() == 200) {
						iv.setImageBitmap(bm);
					}
				}

			});

			((ViewPager) container).addView(viewLayout);
			// The view itself is the page key, which matches the identity check in
			// isViewFromObject.
			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}



	}


	@Override
	public void onPause(){
		super.onPause();
		// The timer stops while paused. onResume rebuilds the listings, and that starts scrolling
		// again.
		stopScroll();
	}

	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);

		if(flyOutObserver != null) {
			flyOutObserver.setCurrentLocation(location);
		}

		// A GPS fix starts the first search if none has produced results yet.
		if(results == null) {
			getNextPage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
