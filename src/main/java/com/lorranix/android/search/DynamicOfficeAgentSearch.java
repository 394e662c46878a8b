/*
 * Builds a two-tab agent and office search screen, sends the entered criteria to the server, and
 * then either opens the results screen or asks the user to choose one of several matched
 * addresses. In onCreate the activity reads a cached Response whose refine data gives the tab
 * titles, the per-tab filter widgets and the country lists, and an app setting picks which tabs
 * and location controls show. Both tabs keep their own address field, GPS button and country flag,
 * and onTabChanged copies the address text and its enabled state across so they act as one shared
 * value. onSearch gathers the current tab's fields, its filters and the location or country choice
 * into a parameter map for fetchServerData. The search's completion step then opens the results
 * activity or the address-selection dialog, and that dialog calls fetchServerData again with a
 * structured address.
 */
package com.lorranix.android.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.results.adapters.MultiAddressAdapter;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.widget.SingleSelect;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.Addresses;
import com.lorranix.android.xml.AgentOfficeRefines;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Country;
import com.lorranix.android.xml.OfficeagentRefines;
import com.lorranix.android.xml.RefineOptions;
import com.lorranix.android.xml.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicOfficeAgentSearch extends AppActivity implements GPSCallback, TabHost.OnTabChangeListener, View.OnClickListener 
{
	/**
	 * Home branding from SearchProvider; addHeaderBar skips the header styling when this is null.
	 */
	private BrandingInformation brandConfig;
	/**
	 * Request code for the voice recognition activity; onActivityResult reacts only to this code.
	 */
	private final static int VOICE_RECO_REQUEST_CODE = 0;
	/**
	 * Created in onCreate only when ProjectUtil.isAppKilled is false; onResume and onPause use it
	 * without a null check.
	 */
	private GPSManager gpsManager = null;
	/**
	 * Last fix reported through onGPSUpdate, or the best last-known location filled in by
	 * listenGPS; onSearch reads it when the address reads "Current Location".
	 */
	private Location curentLocation = null;
    /**
     * Points at the address field of whichever tab is current; onTabChanged rebinds it on each tab
     * switch, so voice and GPS results land in the visible tab.
     */
    private EditText addressField = null;
    protected SearchProvider server = null;
    /**
     * The address-selection dialog; the list click listener in setupaaAddressSelectionScreen
     * cancels it through this field.
     */
    protected AlertDialog dialog = null;
    TabHost mTabHost =null;
    private int mode = 0;
    /**
     * Sent as the "resultsize" search parameter on every first-page search.
     */
    private int resultSize=10;
    
    
    /**
     * Cached Response holding the agent and office refine data; when null the filters and country
     * pickers are hidden and the tabs keep the default titles.
     */
    Response officeAgentScr = null;
    /**
     * Filter widgets per tab under the keys "agent" and "office"; onSearch reads the current tab's
     * list to add its selections to the search parameters.
     */
    Map<String,List<SingleSelect>> refineParams = new HashMap<String,List<SingleSelect>>();

    /**
     * Parsed from the AGENT_OFFICE_SEARCH setting; decides which tabs show, whether the location
     * row shows and which validation message onSearch uses.
     */
    private Integer screenModeInt = 0;

    private final static int SCREEN_MODE_NONE = 0;
    private final static int SCREEN_MODE_AGENT_NAME_ONLY = 2;
    private final static int SCREEN_MODE_AGENT_ONLY = 3;
    private final static int SCREEN_MODE_OFFICE_NAME_ONLY = 4;
    private final static int SCREEN_MODE_OFFICE_ONLY = 5;
    private final static int SCREEN_MODE_AGENT_OFFICE_NAME_ONLY = 6;
    private final static int SCREEN_MODE_AGENT_OFFICE = 7;

    /**
     * Fixed to white and black in onCreate and used for backgrounds, labels, tab titles and filter
     * widgets.
     */
    int bgColor;
    int txtColor;
    
    /**
     * Together with highLitedColor, the pair passed to ProjectUtil.getButtonDrawable for both
     * search buttons.
     */
    private int overlayColor;
	private int highLitedColor;
	
    @Override
    public void onLowMemory() 
    {
    	super.onLowMemory();
    	CrashReporter.Log("LOW MEMORY CALLED");
    	
    	
    }
    
	@Override
	public void onStart() 
	{
		super.onStart();
		// Opens an analytics session that onStop closes, so each visible period of the screen is
		// one session.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
		// set the time-out period between application switches 
		FlurryAgent.setContinueSessionMillis(ProjectUtil.FLURRY_MILLIS);
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Location listening runs only between onResume and onPause, so curentLocation is updated
		// only while the screen is in front.
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		gpsManager.stopListening();
		// Detaches this activity as the callback after listening stops.
		gpsManager.setGPSCallback(null);
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	this.finish();
    }

    @Override
    public void onRestart()
    {
    	super.onRestart();
    }

   //implement abstract Callback method of GPSCallback interface
	@Override
	public void onGPSUpdate(Location location) 
	{
		// Overwrites any earlier value, including one filled from the last-known location by
		// listenGPS.
		this.curentLocation = location;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// The extra names the DataDictionary key under which the previous screen cached the refine
		// Response; a missing key or entry leaves officeAgentScr null.
		String key = this.getIntent().getStringExtra("chacheParam");
		officeAgentScr = (Response)DataDictionary.getInstance().getData(key);
		
        if ( !ProjectUtil.isAppKilled(this) )
    	{
        	// Everything below runs only when ProjectUtil.isAppKilled is false; otherwise no
        	// layout is set and gpsManager stays null.
        	setContentView(R.layout.dyn_agent_office_home);
           	brandConfig = SearchProvider.getHomeBrand();
        	bgColor = Color.WHITE;
        	txtColor = Color.BLACK;
        	
        	  overlayColor=Color.WHITE;
    		  highLitedColor=Color.BLACK;
    		
        	server = SearchProvider.getInstance();
            gpsManager = new GPSManager();
            mTabHost = (TabHost)findViewById(R.id.tabhost1); 
            findViewById(R.id.tab1).findViewById(R.id.GPSLocator).setOnClickListener(this);
            findViewById(R.id.tab2).findViewById(R.id.GPSLocator).setOnClickListener(this);
            // The plain search views inside both tabs are hidden; searches start from the
            // agentSearch and officeSearch buttons instead.
            findViewById(R.id.tab1).findViewById(R.id.search).setVisibility(View.GONE);
            findViewById(R.id.tab2).findViewById(R.id.search).setVisibility(View.GONE);
            
            
            Button b=(Button)findViewById(R.id.tab1).findViewById(R.id.agentSearch);
            b.setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
            b.setTextColor(txtColor);
            
            b=(Button)findViewById(R.id.tab2).findViewById(R.id.officeSearch);
            b.setBackgroundDrawable(ProjectUtil.getButtonDrawable(highLitedColor, overlayColor));
            b.setTextColor(txtColor);
            
            // These ids are looked up on the whole window and route to onClick, which sends both
            // to onSearch.
            findViewById(R.id.agentSearch).setOnClickListener(this);
            findViewById(R.id.officeSearch).setOnClickListener(this);
            
 
            findViewById(R.id.tab1).findViewById(R.id.voiceReco).setOnClickListener(this);
            findViewById(R.id.tab2).findViewById(R.id.voiceReco).setOnClickListener(this);
            
            // Initial binding to the first addressField in the window; the onTabChanged call at
            // the end of onCreate rebinds it to the current tab.
            addressField = (EditText)findViewById(R.id.addressField);  
            findViewById(R.id.linearLayout2).setBackgroundColor(bgColor);
              
            // The filter rows must exist before onSearch runs, because refineParams is filled
            // here.
            addDynAgentFilters((ViewGroup)findViewById(R.id.tab1).findViewById(R.id.agentDynFilters));
            addDynOfficeFilters((ViewGroup)findViewById(R.id.tab2).findViewById(R.id.officeDynFilters));
            
            setupCountrySelection();
            
            // TabHost.setup must run before addTab when the TabHost is inflated from a layout.
            mTabHost.setup(); 
            
            String agentTitle = "Agent";
            String officeTitle = "Office";
            
            // Titles fall back to "Agent" and "Office" when the Response or either refine block is
            // missing.
            if (officeAgentScr != null)
            {	
            	OfficeagentRefines refines = (officeAgentScr!=null)?officeAgentScr.getOfficeagentRefines():null;
            	AgentOfficeRefines agentRefines = (refines!=null)?refines.getAgentSearch():null;
            	AgentOfficeRefines officeSearch = (refines!=null)?refines.getOfficeSearch():null;
            	
            	agentTitle = (agentRefines!=null)?agentRefines.getTitle():"Agent";
            	officeTitle =(officeSearch!=null)?officeSearch.getTitle():"Office";
            }
            
            
            
            // The tags "AGENT" and "OFFICE" are the ids onTabChanged compares against, so they
            // must stay in step with it.
            TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec("AGENT").setIndicator(getLayout(agentTitle)).setContent(R.id.tab1);
            mTabHost.addTab(tabSpec1);
            TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec("OFFICE").setIndicator(getLayout(officeTitle)).setContent(R.id.tab2); 
            mTabHost.addTab(tabSpec2); 
      

            // An empty or missing setting keeps mode 0. A non-numeric value makes Integer.valueOf
            // throw NumberFormatException.
            String screenMode = ProjectUtil.APP_CONFIG.getValue("AGENT_OFFICE_SEARCH");
    		
    		if ( (screenMode != null) && (screenMode.length() > 0) )
    			screenModeInt = Integer.valueOf(screenMode);
    		
    		boolean hideagent = true;
    		boolean hideOffice = true;
    		
    		// Modes 2 and 3 show only the agent tab, modes 4 and 5 only the office tab, and any
    		// other value, including 0, 6 and 7, shows both.
    		if ( (screenModeInt == SCREEN_MODE_AGENT_NAME_ONLY) || (screenModeInt == SCREEN_MODE_AGENT_ONLY) )
            {
           	 hideagent=false;
            }
    		else if ( (screenModeInt == SCREEN_MODE_OFFICE_NAME_ONLY) || (screenModeInt == SCREEN_MODE_OFFICE_ONLY) )
            {
           	 hideOffice = false;
            }
    		else
    		{
    			hideagent=false;
    	        hideOffice = false;
    		}
    		
    		TextView tv = (TextView)findViewById(R.id.tab1).findViewById(R.id.agentLabel);
            Button b1 = (Button)findViewById(R.id.tab1).findViewById(R.id.agentSearch);
                   
            // Labels are built from the server titles, e.g. a title of "Broker" gives "Find an
            // Broker" and "Search for Broker".
            tv.setText("Find an " + agentTitle);
            tv.setTextColor(txtColor);
            b1.setText("Search for " + agentTitle);
            
            tv = (TextView)findViewById(R.id.tab2).findViewById(R.id.officeLabel);
            tv.setText("Find an "+ officeTitle);
            tv.setTextColor(txtColor);
            
            // Tab 0 is the agent tab and tab 1 the office tab, matching the order of addTab above.
            mTabHost.getTabWidget().getChildAt(0).setVisibility(hideagent?View.GONE:View.VISIBLE);
            mTabHost.getTabWidget().getChildAt(1).setVisibility(hideOffice?View.GONE:View.VISIBLE);
            
            // The "mode" extra picks the starting tab; fetchServerData passes the current tab
            // index under the same key to the results screen.
            int activeTab = this.getIntent().getIntExtra("mode", 0);
            
            // Resets to tab 0 only when the requested index is larger than the tab count.
            if(mTabHost.getTabWidget().getTabCount()<activeTab){
            	activeTab=0;
            }
    		mTabHost.setCurrentTab(activeTab); 
            
            TabWidget tw=(TabWidget)mTabHost.findViewById(android.R.id.tabs);
            // Sets each indicator to wrap its content and enlarges its title; setTabColor then
            // resets the typeface according to which tab is selected.
            for(int i=0;i<mTabHost.getTabWidget().getTabCount();i++)
            {
            	mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = TabWidget.LayoutParams.WRAP_CONTENT;
            	mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = TabWidget.LayoutParams.WRAP_CONTENT;
                                   
                    final View tabView = tw.getChildAt(i);
                    // The indicators come from tabs_header, whose label id is the app's title.
                    TextView tempTV = (TextView) tabView.findViewById(R.id.title);
                    if (tempTV != null)
                    {
                    	tempTV.setTypeface(Typeface.DEFAULT_BOLD);
                    	tempTV.setTextSize(25);
                    }
            }
        
            // The listener is registered after setCurrentTab, so that earlier call does not reach
            // onTabChanged.
            mTabHost.setOnTabChangedListener(this);
            setTabColor();
            addHeaderBar();
            // Runs the tab-change logic once by hand for the starting tab, so addressField is
            // bound and the location row's visibility is set even though no change event fired.
            onTabChanged(mTabHost.getCurrentTabTag());
    	}
	}

	/**
	 * Wires each tab's flag button to the country list of that tab's refine block: agent countries
	 * on tab 1 and office countries on tab 2.
	 */
	private void setupCountrySelection() 
	{
		// Without refine data there is no country list to offer, so both flag buttons are hidden.
		if (officeAgentScr == null)
		{
			findViewById(R.id.tab1).findViewById(R.id.countrySelect).setVisibility(View.GONE);
			findViewById(R.id.tab2).findViewById(R.id.countrySelect).setVisibility(View.GONE);
		}
		else
		{
			final OfficeagentRefines officeAgentSearch = officeAgentScr.getOfficeagentRefines();
			findViewById(R.id.tab1).findViewById(R.id.countrySelect).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					AgentOfficeRefines as  = (officeAgentSearch != null)?officeAgentSearch.getAgentSearch():null;
					setupCountryRefines(as);
				}
				
			});
			
			findViewById(R.id.tab2).findViewById(R.id.countrySelect).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					AgentOfficeRefines as  = (officeAgentSearch != null)?officeAgentSearch.getOfficeSearch():null;
					setupCountryRefines(as);
				}
			});
	
		}
	}

	/**
	 * Turns the country list into code and name pairs and opens the picker; a null block or null
	 * list opens nothing.
	 */
	private void setupCountryRefines(AgentOfficeRefines as) 
	{
		List<Country> colist = (as!=null)?as.getCountryList():null;
		if(colist != null)
		{
			ArrayList<DataHolder> contriesFlags = new ArrayList<DataHolder>();
		
			for (Country country : colist) 
			{
				String name = country.getName();
				String code = country.getCode();
				DataHolder dh = new DataHolder(code, name);
				contriesFlags.add(dh);
			}
			
			displayCountrySelection(as,contriesFlags, "Select Country");
		}
	}
	
	
	/**
	 * Shows the country picker with a flag beside each name, and applies the choice to both tabs
	 * at once.
	 */
	public void displayCountrySelection(final AgentOfficeRefines as,final ArrayList<DataHolder> contriesFlags,String title) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle(title);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", null);

		// The adapter reads names and codes from the same list that the click handler indexes, so
		// the list positions match the dialog rows.
		ArrayAdapter<DataHolder> adapter = new ArrayAdapter<DataHolder>(this, android.R.layout.select_dialog_item,android.R.id.text1,contriesFlags) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(contriesFlags.get(position).getName());
				
				// The flag file is the lower-cased country code plus ".png" under the assets
				// "flags" folder; a missing file leaves the row without an icon.
				String flagImageFile = contriesFlags.get(position).getValue() + ".png";
				  
				Bitmap bmp = getBitmapFromAsset(flagImageFile.toLowerCase());
				
				if(bmp!=null)
				{
					Drawable d = new BitmapDrawable(getResources(), bmp);
					d.setBounds(0, 0, ProjectUtil.getPixels(60), ProjectUtil.getPixels(60));
					tv.setCompoundDrawables(d, null, null, null);
				}
				
				  final float scale = getResources().getDisplayMetrics().density;
			      // Converts 25 density-independent units to pixels with rounding; at density 2.0
			      // this is 25 * 2.0 + 0.5 = 50.5, cast to 50.
			      int drawablePadding = (int) (25 * scale + 0.5f);
			      tv.setCompoundDrawablePadding(drawablePadding);
				
				return v;
			}

		};

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
		{

			public void onClick(DialogInterface dialog, int which) 
			{
				DataHolder ih = contriesFlags.get(which);
				String countryCode = ih.getValue();
				
				// Any country other than US opens a city picker, and the country is applied only
				// after a city is chosen; US, or a null code, is applied at once.
				if( (countryCode != null) && !("US".equals(countryCode)))
				{
					//select city name
					callCityList(as.getCountryByCode(countryCode));
				}
				else
				{
				//set countryCode for US and get flag image
					setCountryFlag(countryCode);
				
				// For US the address fields of both tabs are cleared and made editable again, and
				// GPS is offered again, undoing what a city choice locks.
				EditText addr = (EditText) findViewById(R.id.tab1).findViewById(R.id.addressField);
				EditText addr1 = (EditText) findViewById(R.id.tab2).findViewById(R.id.addressField);
				
				View gpsLocator = findViewById(R.id.tab1).findViewById(R.id.GPSLocator);
				View gpsLocator1 = findViewById(R.id.tab2).findViewById(R.id.GPSLocator);
				
				addr.setText("");
				addr1.setText("");	
							
				addr.setEnabled(true);
				addr1.setEnabled(true);
				
				addr.setTextColor(Color.BLACK);
				addr1.setTextColor(Color.BLACK);
				
				gpsLocator.setVisibility(View.VISIBLE);
				gpsLocator1.setVisibility(View.VISIBLE);
				}
				
				// Dismisses the picker in both branches, including when the city picker was just
				// opened.
				dialog.dismiss();
			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	
	
	/**
	 * Pairs a country code (value) with its display name; toString returns the name, so a default
	 * adapter view shows the name.
	 */
	class DataHolder
	{
		String name = "";
		String value = "";

		public DataHolder(String value, String name) 
		{
			this.value = value;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Shows the chosen country's cities; picking one fills both address fields with the city name
	 * and locks them, which onSearch then sends as "city" plus "country".
	 */
	private void callCityList(final Country country) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle("Select City");
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("Cancel", null);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,android.R.id.text1,country.getCityList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(country.getCityList().get(position));
				// Long city names stay on one line and are cut with an ellipsis.
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				return v;
			}

		};

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
		{

			public void onClick(DialogInterface dialog, int which)
			{
			EditText addr = (EditText) findViewById(R.id.tab1).findViewById(R.id.addressField);
			EditText addr1 = (EditText) findViewById(R.id.tab2).findViewById(R.id.addressField);
			
			View gpsLocator = findViewById(R.id.tab1).findViewById(R.id.GPSLocator);
			View gpsLocator1 = findViewById(R.id.tab2).findViewById(R.id.GPSLocator);
			
			// Disabling the field and hiding GPS keeps the city from being edited into a free
			// address while a country other than US is active.
			addr.setEnabled(false);
			addr1.setEnabled(false);
			
			gpsLocator.setVisibility(View.GONE);
			gpsLocator1.setVisibility(View.GONE);
			
			addr.setTextColor(txtColor);
			addr1.setTextColor(txtColor);
				
			addr.setText(country.getCityList().get(which));
			addr1.setText(country.getCityList().get(which));
			
			// Setting the flag also stores the country code as the tag on both flag buttons, which
			// onSearch reads.
			String countryCode =  country.getCode();
			setCountryFlag(countryCode);
			dialog.dismiss();
			}

		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fills the office tab's filter area with one SingleSelect per refine option and stores them
	 * under "office"; without options the area keeps its layout contents and no list is stored.
	 */
	private void addDynOfficeFilters(ViewGroup viewGroup) 
	{
		List<RefineOptions> rlist = null;
		if (officeAgentScr == null)
		{
			findViewById(R.id.tab2).findViewById(R.id.officeFiltersLayout).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.tab2).findViewById(R.id.officeFiltersLayout).setVisibility(View.VISIBLE);
			OfficeagentRefines officeAgentSearch = officeAgentScr.getOfficeagentRefines();
			AgentOfficeRefines as  = (officeAgentSearch != null)?officeAgentSearch.getOfficeSearch():null;
			rlist = (as!=null)?as.getRefineOptionsList():null;
		}
		
		if(rlist != null)
        {
        	List<SingleSelect> list = new ArrayList<SingleSelect>();
        	// Clears the container so only the generated widgets remain.
        	viewGroup.removeAllViews();
            SingleSelect ll = null;
              for (RefineOptions refineOptions : rlist) 
              {
                  ll = new SingleSelect(this,refineOptions, txtColor);
                  viewGroup.addView(ll);
                  list.add(ll);
            }
            refineParams.put("office", list);
        }
	}

	/**
	 * Same as addDynOfficeFilters but for the agent tab, storing the widgets under "agent".
	 */
	private void addDynAgentFilters(ViewGroup viewGroup) 
	{

		List<RefineOptions> rlist = null;
		
		if (officeAgentScr == null)
		{
			findViewById(R.id.tab1).findViewById(R.id.agentFiltersLayout).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.tab1).findViewById(R.id.agentFiltersLayout).setVisibility(View.VISIBLE);
			OfficeagentRefines officeAgentSearch = officeAgentScr.getOfficeagentRefines();
			AgentOfficeRefines as  = (officeAgentSearch != null)?officeAgentSearch.getAgentSearch():null;
			rlist = (as!=null)?as.getRefineOptionsList():null;
		}
		
		if(rlist != null)
        {
        	List<SingleSelect> list = new ArrayList<SingleSelect>();
        	viewGroup.removeAllViews();
            SingleSelect ll = null;
              for (RefineOptions refineOptions : rlist) 
              {
                  ll = new SingleSelect(this,refineOptions, txtColor);
                  viewGroup.addView(ll);
                  list.add(ll);
            }
            refineParams.put("agent", list);
        }
	}
	  
      /**
       * Inflates the tab indicator whose R.id.title text setTabColor and onCreate style later.
       */
      private View getLayout(String string) 
      {
    	  	View v = View.inflate(this, R.layout.tabs_header, null);
    	  	TextView tv = (TextView)v.findViewById(R.id.title);
    	  	tv.setText(string);
            return v;
      }

      /**
       * Marks the selected tab with bold text on the black_box background and shows the others in
       * normal text on half-transparent gray.
       */
      private void setTabColor() 
      {
    	  if(mTabHost!=null)
    	  {
    		  
    		    final int count = mTabHost.getTabWidget().getTabCount();
                TabWidget tw=(TabWidget)mTabHost.findViewById(android.R.id.tabs);
                for(int tab=0;tab<count;tab++)
                {
                	final View tabView = tw.getChildAt(tab);
                	TextView tv = (TextView) tabView.findViewById(R.id.title);
                  
                    if(tab==mTabHost.getCurrentTab())
                    {
                    	tv.setTypeface(Typeface.DEFAULT_BOLD);
                    	tv.setTextColor(txtColor);
                   
                    	mTabHost.getTabWidget().getChildAt(tab).setBackgroundResource(R.drawable.black_box);
                    }
                    else
                    {
                    	tv.setTypeface(Typeface.DEFAULT);
                    	tv.setTextColor(txtColor);
                    	
                    	mTabHost.getTabWidget().getChildAt(tab).setBackgroundColor(ProjectUtil.adjustAlpha(Color.GRAY, 0.5f));
                    }
                }
    	  }
		
	}
	
	/**
	 * Styles the branded header: background color, a light or dark back arrow chosen from how dark
	 * that color is, and the brand image.
	 */
	protected void addHeaderBar()
	{
		 ViewGroup hdr = (ViewGroup)findViewById(R.id.HeaderBar);
		 
		 if((hdr != null) && (brandConfig!=null) )
		 { 
			 
			 View v = findViewById(R.id.headerBackAction);
             if ( (v != null) && ( v instanceof ImageView ) )
             {
           	 if (ProjectUtil.isDarkColor(brandConfig.getHeaderColor()))
           		 ((ImageView)(v)).setImageResource(R.drawable.header_back);
           	 else
           		 ((ImageView)(v)).setImageResource(R.drawable.header_back_dark);
             }
             
			 hdr.setBackgroundColor( brandConfig.getHeaderColor() );
			 AQuery headerAQ = new AQuery(hdr);
			 BrandingInfo brinfo = brandConfig.getBrinfoXmlObject();
			 BrandInfoImage masterImage = (brinfo != null)?brinfo.getMasterImage():null;
			 
			 // Falls back to the plain brand image when no master image is given.
			 if(masterImage==null && brinfo!=null){
    			
				 masterImage= brinfo.getImage();
    		 }
			
			 String url = null;
			 
			 if (masterImage != null)
			 {
				 // Appends the image's last-modified value as a timestamp query parameter, which
				 // changes the URL whenever the image changes.
				 url = masterImage.getImageURLWithHeightAndWidth() + "&timestamp=" + masterImage.getLastModifed();
			 }
			
			 Log.i("URL", String.valueOf(url));
			 
			 // The two true flags turn on AQuery's memory and file caches, and login_header is
			 // given as the fallback image.
			 headerAQ.id(R.id.headerimage).image(url, true,true,0, R.drawable.login_header);
		 }
	}
		
	@Override
	public void onClick(View view) 
	{
		// The voice and GPS buttons share ids across both tabs, so one branch serves both tabs.
		int id = view.getId();
		if (id == R.id.voiceReco)
		{
			FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Voice");
			listenVoice(view);
		}
		else if (id == R.id.GPSLocator)
		{
			FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Location");
			listenGPS(view);
		}
		else if(id == R.id.agentSearch || id == R.id.officeSearch)
		{
			onSearch(view);
		}
		
	}

	/**
	 * Runs the search for the current tab: index 1 calls OfficeSearch.action and any other index
	 * calls AgentSearch.action, both through the same getOfficeAgentList call.
	 */
	protected void fetchServerData(Map<String, Object> searchParams) 
	{
		SearchRunnable sr = new SearchRunnable(this,
				1,"Retrieving...",false) {

			Response serverResponse = null;

			@Override
			protected void doneLoading() 
			{
				Addresses addressList = null;
				
				// A null response ends the search with no dialog and no navigation.
				if (serverResponse != null)
				{
					com.lorranix.android.xml.Error currentError = serverResponse.getError();
					String errorMessage = (currentError != null)?currentError.getErrorMessage():null;
					
					// A non-empty server error message is shown, and no results screen or address
					// list follows.
					if( (errorMessage != null) && (errorMessage.length()>0) )
					{
						showError(errorMessage);
					}
					else
					{
						addressList = (serverResponse != null)?serverResponse.getAddresses():null;
						// No address list means the search resolved, so the results screen opens;
						// a list means the location was ambiguous and the user must pick one.
						if(addressList == null)
						{
							int tabindex = mTabHost.getCurrentTab();
							
							// The tab index and the cache key ride along in the parameters given
							// to ProjectUtil.getIntentForFilterString.
							searchParams.put("mode", tabindex);
							searchParams.put("chacheParam", "agentofficeResults");
							Intent results = ProjectUtil.getIntentForFilterString(DynamicOfficeAgentSearch.this, "OfficeAgentSearchResult", searchParams);
							
							// The response is cached under the same key passed as "chacheParam",
							// which the results screen can use to read it.
							DataDictionary.getInstance().putData("agentofficeResults", serverResponse);
							startActivity(results);
						}
						else
						{
							setupaaAddressSelectionScreen(addressList, searchParams);
						}
					}
				}
			}

			@Override
			protected void doSearch() 
			{
				if(mTabHost.getCurrentTab() == 1)
				{
					serverResponse = server.getOfficeAgentList("OfficeSearch.action", searchParams);
				}
				else
				{
					serverResponse = server.getOfficeAgentList("AgentSearch.action", searchParams);
				}
			}

		};
		sr.go();
	}
	
	protected void showError(String errorMessage) 
	{	
		ProjectUtil.doAlertDialog(errorMessage,this, false);
	}
	
	
	/**
	 * Shows the server's candidate addresses; choosing one replaces the free-text and coordinate
	 * parameters with structured address parts and searches again. An empty or missing list shows
	 * nothing.
	 */
	private void setupaaAddressSelectionScreen(Addresses al,final Map<String, Object> searchParams) 
	{
		
		 List<Address> list = (al != null)?al.getAddressList():null; 
		 
		 int size = (list!=null)?list.size():0;
		 if (size > 0)
		 {
			 View v = View.inflate(this, R.layout.address_selection_screen, null);
			 ListView lv = (ListView)v.findViewById(R.id.addressList);
			 lv.setAdapter(new MultiAddressAdapter(list));
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			 {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				 {
					 Address addressObj = (Address) parent.getItemAtPosition(position);
					 // Closes the selection dialog through the field set below before searching
					 // again.
					 dialog.cancel();
					 
					 //Street, City, State ZIP
                     	//Street looks like 123 Some Rd or 123 Some Rd #2, 123 Some Rd Apt 2
                     	String addr = null;
                     	String number = null;
                     	String street = null;
                     	String zip = null;
                     	String city = null;
                     	String state = null;
      
                     	// Removed so the repeat search uses only the chosen structured address.
                     	searchParams.remove("latitude");
						searchParams.remove("longitude");
						searchParams.remove("address");
						
                     	addr = addressObj.getStreet();
                     	zip = addressObj.getZip();
                     	city = addressObj.getCity();
                     	state = addressObj.getState();
                     	
                     	StringBuilder sb = new StringBuilder();
                     	sb.append(addr).append(", ").append(city).append(",").append(state).append(" ").append(zip);
                     	String[]  addrArray = null;
                     	// Splits on single spaces; a null or blank street leaves addrArray null,
                     	// so number and street stay null and both keys are removed below.
                     	if(addr!=null && addr.trim().length()>0)
                     	{
                     	    addrArray = addr.split(" ");
                     	}
                     	if(addrArray!=null && addrArray.length>0)
                     	{
	                     	// A leading all-digit token is the house number: "123 Some Rd" gives
	                     	// number "123" and street "Some Rd", while "Main St" gives number "0".
	                     	if(addrArray[0].matches("^\\d+$")){
	                     		number = addrArray[0];
	                     	}else{
	                     		number = "0";
	                     	}
	                     	String streetOnly = addr;
	                     	if(addrArray[0].matches("^\\d+$")){
	                     		// String.replace removes every occurrence of the digit token, not
	                     		// only the leading one.
	                     		streetOnly = addr.replace(addrArray[0], "");
	                     	}
	                     	street = streetOnly.trim();
                     	}
                     	
                     	
                     	if(number!=null && number.length()>0){
                     		searchParams.put("number", number);
                     	}else{
                     		searchParams.remove("number");
                     	}
                     	
                     	if((street != null && street.length() > 0) || (addr != null && addr.length()>0))
                     	{
                     		// With number "0" the street without a number is sent; otherwise the
                     		// full street line is sent, so "123 Some Rd" sends street "123 Some
                     		// Rd".
                     		searchParams.put("street", ( "0".equalsIgnoreCase(number))?street:addr);
                     	}
                     	else
                     	{
                     		searchParams.remove("street");
                     	}
                     	
                     	if(zip!=null && zip.length()>0)
                     	{
                     		searchParams.put("zip", zip);
                     	}
                     	else
                     	{	
                     		searchParams.remove("zip");
                     	}
                     	
                     	if(city!=null && city.length()>0){
                     		searchParams.put("city", city);
                     	}else{
                     		searchParams.remove("city");
                     	}
                     	
                     	if(state!=null && state.length()>0){
                     		searchParams.put("state", state);
                     	}else{
                     		searchParams.remove("state");
                     	}
					 
					 // Runs the search again with the same map, which may bring another address
					 // list if the server still finds more than one match.
					 fetchServerData(searchParams);
				 
				 }
			 });
			 
			 AlertDialog.Builder winAlert = new AlertDialog.Builder(this).setCancelable(false);
		        winAlert.setIcon(R.drawable.icon);
		        winAlert.setTitle("Select your address");
		        winAlert.setView(v);
		        winAlert.setCancelable(false);
		        winAlert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {
			                    dialog.cancel();                 
			               }
			          });
		        // Stored in the field so the item click listener above can cancel it.
		        dialog = winAlert.create();
		        dialog.show();
		 }		
	}

	/**
	 * Validates the current tab's input and builds the parameter map; an empty input shows an
	 * alert instead of searching.
	 */
	private void onSearch(View view)
	{
		FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used", "Office Agent Search");
		if(mTabHost != null){
		String error = null;
		Map<String, Object> searchParams = new HashMap<String, Object>();
		
		int tabindex =  mTabHost.getCurrentTab();
		String address = ProjectUtil.textFromEntry(addressField);
		
		// Reads the tag of the first countrySelect in the window, which setCountryFlag keeps the
		// same on both tabs; it stays null until a country is picked.
		ImageView iv = (ImageView)findViewById(R.id.countrySelect);
		String selectedCountry = (String)iv.getTag();
		
		String latitude = "";
		String longitude = "";

		// The text written by listenGPS stands for the device location: coordinates are sent and
		// the address itself is dropped.
		if ("Current Location".equalsIgnoreCase(address))
		{
			latitude = curentLocation.getLatitude()+ "";
			longitude = curentLocation.getLongitude()+ "";
			address = "";
		}

		if (tabindex == 0)
		{
		View tab1 = findViewById(R.id.tab1);
			EditText fName = (EditText) tab1.findViewById(R.id.fName);
			EditText lName = (EditText) tab1.findViewById(R.id.lName);
			
			String firstName = ProjectUtil.textFromEntry(fName);
			String lastName = ProjectUtil.textFromEntry(lName);
			
			// Empty names are left out of the map rather than sent blank.
			if ( (firstName != null) && (firstName.length() > 0) )
					searchParams.put("fName", firstName);
			if ( (lastName != null) && (lastName.length() > 0) )
				searchParams.put("lName", lastName);
		
			StringBuilder params = new StringBuilder();
			
			// The agent search needs at least one of coordinates, address, first name or last
			// name.
			if ( ( (latitude != null) && (latitude.length() >= 1) ) || 
					( (longitude != null) && (longitude.length() >= 1) ) ||
					((address != null) && (address.length() >= 1) ) ||
					((firstName != null) && (firstName.length() >= 1)) ||
					 (lastName != null && (lastName.length() >= 1)) )
				{
					if( ( firstName != null) && (firstName.length() > 0) )
						params.append("First Name,");
					if( ( lastName != null) && (lastName.length() > 0) )
						params.append(" Last Name,");
					if( ( address != null) && (address.length() > 0) )
						params.append(" Address,");
					if( ((latitude != null) && (latitude.length() > 0)) && 	((longitude != null) && (longitude.length() > 0)) )
						params.append(" Location,");
								// The list built above is trimmed of its trailing comma.
								if(params.length() > 0)
							params.deleteCharAt(params.length() - 1);
				}
			else if(screenModeInt == SCREEN_MODE_AGENT_NAME_ONLY || screenModeInt == SCREEN_MODE_AGENT_OFFICE_NAME_ONLY )
			{
				error = "Please enter, First name or Last name.";
			}
			else
			{
				error = "Please enter, First name or Last name or the address.";
			}
			
			// Filter selections go in before the fixed keys below, so a filter whose server
			// parameter matches one of those keys is overwritten.
			if( refineParams != null)
			{
				List<SingleSelect> refineSelects = refineParams.get("agent");
				updateDynamicRefines(refineSelects, searchParams);
			}
			
				
		 } 
		else
		{
			View tab2 = findViewById(R.id.tab2);
			EditText oName = (EditText) tab2.findViewById(R.id.officeName);
			String officeName = ProjectUtil.textFromEntry(oName);
			
			if ( (officeName != null) && (officeName.length() > 0) )
				searchParams.put("officename", officeName);
			
			// The office search needs coordinates, an address or an office name.
			if ( ( (latitude != null && latitude.length() >= 1) || (address != null && address.length() >= 1) ||
						(longitude != null && longitude.length() >= 1) || (officeName != null && officeName.length() >= 1) ))
			{
				StringBuilder params = new StringBuilder();
				
				if( (officeName != null) && (officeName.length() > 0) )
					params.append("Office Name,");
				if( (address != null) && (address.length() > 0) )
					params.append(" Address,");
				if( ((latitude != null) && (latitude.length() > 0)) && 	((longitude != null) && (longitude.length() > 0)) )
					params.append(" Location,");
				if(params.length() > 0)
					params.deleteCharAt(params.length() - 1);
			}
			else if( (screenModeInt == SCREEN_MODE_OFFICE_NAME_ONLY)  || (screenModeInt == SCREEN_MODE_AGENT_OFFICE_NAME_ONLY) )
			{
				error = "Please enter the Office Name.";
			}
			else
			{
				error = "Please enter the Office Name or the address.";
			}
			
			if( refineParams != null)
			{
				List<SingleSelect> refineSelects = refineParams.get("office");
				updateDynamicRefines(refineSelects, searchParams);
			}
		
		}
		
		// For US, or when no country was picked, the text is a free address; otherwise it is the
		// city picked in callCityList, sent with the country code.
		if ( (address != null) && (address.length()>0) )
		{
			if((selectedCountry==null) || ("US".equalsIgnoreCase(selectedCountry)))
			{
				searchParams.put("address", address);
			}
			else
			{
				searchParams.put("city", address);
				searchParams.put("country", selectedCountry);
			}
		}
		
		if ( (latitude != null) && (latitude.length()>0) )
			searchParams.put("latitude", latitude);
		if ( (longitude != null) && (longitude.length()>0) )
			searchParams.put("longitude", longitude);
		
		// Every search from this screen asks for the first page: start index "1" with resultSize
		// entries.
		searchParams.put("resultsize", this.resultSize);
		searchParams.put("startindex", "1");
		searchParams.put("showJSON", false);
		
		// An error from either tab's check blocks the request and is shown as an alert.
		if (error == null)
		{
			fetchServerData(searchParams);
		}
		else
		{
			ProjectUtil.doAlertDialog(error, this, false);
		}
		}
	}

	/**
	 * Adds each filter's chosen value under its server parameter name; a later widget with the
	 * same name overwrites an earlier one.
	 */
	private void updateDynamicRefines(List<SingleSelect> refineSelects,Map<String, Object> searchParams) 
	{
		if( refineSelects != null)
		{
			for (SingleSelect singleSelect : refineSelects) 
			{
				searchParams.put(singleSelect.getserverParameter(), singleSelect.getSelected().getValue());
			}
		}
	}
	
	/**
	 * Starts the voice activity by class name; its result comes back to onActivityResult under
	 * VOICE_RECO_REQUEST_CODE.
	 */
	public void listenVoice(View v)
	{
		  Intent voiceIntent = new Intent();
		  voiceIntent.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
		  startActivityForResult(voiceIntent, VOICE_RECO_REQUEST_CODE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == VOICE_RECO_REQUEST_CODE) 
		{
			if (resultCode == RESULT_OK) 
			{
				// The voice activity returns an Address under "RETPARAM"; its display text goes
				// into the current tab's address field.
				Address address = (Address)data.getSerializableExtra("RETPARAM");
				addressField.setText(address.getDisplayAddress());
			}
		}
	}
	
	/**
	 * Makes sure a location is known, taking the best last-known fix when no update has arrived,
	 * and then puts the "Current Location" marker into the address field.
	 */
	public void listenGPS(View v)
	{
		SearchRunnable sr = new SearchRunnable(this,1,"Locating...",false) {

			@Override
			protected void doneLoading() 
			{
				// Without any location the field is left unchanged.
				if(curentLocation != null)
					{
					runOnUiThread(new Runnable() {
						public void run() {
							// This exact text is what onSearch matches, case-insensitively, to
							// send coordinates instead of an address.
							addressField.setText("Current Location");
							}
					    });
					}
			}

			@Override
			protected void doSearch() 
			{
				if(curentLocation == null)
					curentLocation = gpsManager.getBestLastKnownLocation(DynamicOfficeAgentSearch.this);
			}
	    };
	    sr.go();
	}

	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		 Window window = getWindow();
        // Asks for a 32-bit RGBA window surface.
        window.setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	public void onTabChanged(String tabId) 
	{
		// Restyles the tabs first so the newly selected tab is highlighted.
		setTabColor();
		String currentAddress = null;

		boolean addressEnabled = true;
		View locationView = null;

		if("AGENT".equalsIgnoreCase(tabId))
		{
			// The agent tab takes over the office tab's address text and enabled state, so a city
			// locked there stays locked here.
			currentAddress = ProjectUtil.textFromEntry((EditText)findViewById(R.id.tab2).findViewById(R.id.addressField));
			addressEnabled = findViewById(R.id.tab2).findViewById(R.id.addressField).isEnabled();
			locationView = findViewById(R.id.tab1).findViewById(R.id.locationlinearLayout);
			addressField = (EditText)findViewById(R.id.tab1).findViewById(R.id.addressField);
			addressField.setText(currentAddress);
			addressField.setEnabled(addressEnabled);
		}
		else if("OFFICE".equalsIgnoreCase(tabId))
		{
			// Mirror of the agent branch: the office tab copies from the agent tab.
			currentAddress = ProjectUtil.textFromEntry((EditText)findViewById(R.id.tab1).findViewById(R.id.addressField));
			addressEnabled = findViewById(R.id.tab1).findViewById(R.id.addressField).isEnabled();
			locationView = findViewById(R.id.tab2).findViewById(R.id.locationlinearLayout);
			addressField = (EditText)findViewById(R.id.tab2).findViewById(R.id.addressField);
			addressField.setText(currentAddress);
			addressField.setEnabled(addressEnabled);
		}
		
		
		// Name-only modes (2, 4 and 6) hide the location row of the tab just shown.
		if( ( screenModeInt == SCREEN_MODE_AGENT_OFFICE_NAME_ONLY) || (screenModeInt == SCREEN_MODE_OFFICE_NAME_ONLY) ||  (screenModeInt == SCREEN_MODE_AGENT_NAME_ONLY) )
		{
			locationView.setVisibility(View.GONE);
		}
		else
		{
			locationView.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Loads a flag from the assets "flags" folder; any IOException, such as a missing file, gives
	 * null, which callers check for.
	 */
	private Bitmap getBitmapFromAsset(String strName)
	{
	    AssetManager assetManager = getAssets();
	    Bitmap bitmap = null;
	    try
	    {
	        InputStream istr = assetManager.open("flags/"+strName);
	         bitmap = BitmapFactory.decodeStream(istr);
	         istr.close();
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }

	    return bitmap;
	}

	/**
	 * Keeps both tabs on the same country: the code becomes the tag of both flag buttons and their
	 * image is the scaled flag.
	 */
	private void setCountryFlag(String country)
	{
		ImageView iv = (ImageView)findViewById(R.id.tab1).findViewById(R.id.countrySelect);
		ImageView iv1 = (ImageView)findViewById(R.id.tab2).findViewById(R.id.countrySelect);
		
		// The tag is set before the image is loaded, so the country counts for onSearch even when
		// no flag file exists.
		iv.setTag(country);
		iv1.setTag(country);
		
		String flagImageFile = country.toLowerCase() + ".png";
		  
		Bitmap bmp = getBitmapFromAsset(flagImageFile.toLowerCase());
		
		if(bmp!=null)
		{
			// Scaled to ProjectUtil.getPixels(60) on each side, the same size used for the icons
			// in the country picker.
			bmp = Bitmap.createScaledBitmap(bmp, ProjectUtil.getPixels(60),ProjectUtil.getPixels(60), true);
			iv.setImageBitmap(bmp);
			iv1.setImageBitmap(bmp);
		}
	}

}
