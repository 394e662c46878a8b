/*
 * Base home screen for the app: subclasses build the actual layout through continueBuildingUI, and
 * this class supplies startup, search, menu and sharing behaviour. onCreate registers for
 * rebranding, reads the page size, shows any server action dialog and turns the intent's deep-link
 * query into a parameter map. That map is then handled either at once or after the terms of use
 * are accepted, and push registration, the crash-report prompt and the rating prompt follow. User
 * actions (search bar, GPS, voice, menu items) write into the shared SearchProvider state and then
 * launch results or other screens by intent. Network work runs in SearchRunnable subclasses whose
 * doSearch fills fields that doneLoading later reads.
 */
package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.receivers.BrandingObserver;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.ErrorAction;
import com.lorranix.android.search.NeighborhoodSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.GPSCallback;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.ActionDialog;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.ButtonAction;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.RefineSettings;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SavedData;
import com.lorranix.android.xml.SavedProperty;
import com.lorranix.android.xml.SavedSearch;
import com.lorranix.android.xml.Share;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeActivity extends AppActivity implements GPSCallback, Observer {

	/**
	 * Static, so it is shared by every home screen. It is set to a submenu just before another
	 * "Home" screen is launched, and cleared on destroy and after the first authentication
	 * succeeds.
	 */
	public static Menu curMenu = null;
	public static final String DEEP_LINK_SEARCH_TYPE = "";
	public static final String DEEP_LINK_SEARCH_OFFICE_AGENT_TYPE = "SEARCH_OFFICE_AGENT";
	public static final String DEEP_LINK_LISTING_DETAIL_TYPE = "LISTING_DETAILS";
	public static final String DEEP_LINK_BRANDING_TYPE = "";
	public static final String DEEP_LINK_AGENT_BIO_TYPE = "";
	public static final String DEEP_LINK_LOGIN_TYPE = "LOGIN";
	public static final String DEEP_LINK_LOGOUT_TYPE = "LOGOUT";
	public static final String DEEP_LINK_REGISTER_TYPE = "REGISTER";
	/**
	 * Request code for startActivityForResult on AUTHENTICATE items. It differs from
	 * VOICE_RECO_REQUEST_CODE (0) so onActivityResult can tell the two results apart.
	 */
	protected static final int FIRST_AUTHENTICATE_ACTION = 1;
    public static final  int MAX_USER_INPUT_COUNT =  25;
    protected static final int VOICE_RECO_REQUEST_CODE = 0;
	/**
	 * onSearch treats null or "US" (any case) as the single-line address search. Any other value
	 * switches to the province/city search built from serverInputs.
	 */
	protected String countryCode;
	/**
	 * Key into serverInputs for the province value. When null, onSearch skips the province check
	 * and requires only "city".
	 */
	protected String provinceParam;
	protected Resources resources;

    /**
     * Attached to the header bar in addHeaderBar. It keeps its touch count for the life of this
     * activity instance.
     */
    protected DevHack devh = new DevHack();

	String TAG = getClass().getSimpleName();
	protected SearchProvider _server;
	
	
	protected  RefineSettings refineSettings;
	protected BrandingInformation _brandConfig = null;
    /**
     * Starts from GPSManager's static current location when the activity is constructed. It is
     * replaced by onGPSUpdate and by every getBestLastKnownLocation call, and may be null, so each
     * GPS search path checks it before searching.
     */
    Location curentLocation = GPSManager.getCurrentLocation();
	GPSManager gpsManager = null;
    /**
     * Static map shared across instances. onSearch copies every entry into the advanced search
     * parameters for a non-US country search, so stale keys from earlier input are sent too.
     */
    public static Map<String,String> serverInputs = new HashMap<String,String>();
	/**
	 * Defaults to 10 and is overridden in onCreate from a string resource; it is passed as the
	 * page size to most callSearchResults calls.
	 */
	protected  int resultsPerPage = 10;
	/**
	 * Built once in onCreate from the deep-link query. It is kept so the terms-of-use Accept
	 * button can process it later.
	 */
	private Map<String, String> mParameterMap;
	

	/**
	 * Location updates arrive only while onResume has registered this callback; onPause
	 * unregisters it.
	 */
	@Override
	public void onGPSUpdate(Location location) {
		curentLocation = location;
	}

	/**
	 * Called by BrandingObserver, which this activity joins in onCreate and leaves in onDestroy.
	 * data must be non-null, since its toString is sent as the echo parameters of the rebrand
	 * request.
	 */
	@Override
	public void update(Observable observable, Object data) {
		SearchRunnable sr = new SearchRunnable(this, 1, " Please wait.... \n You will be branded in a moment.") {
			Response res = null;
			@Override
			protected void doSearch() {
				// Device id, guid and signature app id identify this install to the rebrand call;
				// the response is kept for doneLoading.
				res = _server.reBrandUserWithEchoParams(data.toString(),ProjectUtil.getDeviceID(HomeActivity.this), ProjectUtil.getGuid(HomeActivity.this), ProjectUtil.getSignatureAppId(HomeActivity.this));
			}

			@Override
			protected void doneLoading() {
				// refreshHomeScreen applies the rebrand response and decides whether the screen
				// has to be rebuilt.
				boolean shouldLaunch = ProjectUtil.refreshHomeScreen(res, HomeActivity.this);
				if (shouldLaunch) {
					// Relaunches the home screen with the intent this one was started with, so the
					// new instance reads the same deep-link data again.
					startActivity(getIntent());
				}
			}
		};
		sr.go();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, because Android rejects window features
		// requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Paired with deleteObserver in onDestroy so the singleton observable stops calling a
		// destroyed activity.
		BrandingObserver.getInstance().addObserver(HomeActivity.this);
		_server = SearchProvider.getInstance();
		gpsManager = new GPSManager();
		// A non-numeric resource falls back to 10. For example, "25" gives 25 and "abc" gives 10.
		String resultsPerPageStr = getString(R.string.results_per_page);
		try {
			resultsPerPage = Integer.parseInt(resultsPerPageStr);
		} catch (NumberFormatException e) {
			resultsPerPage = 10;
		}
	
		// Runs after _server is assigned; with _server null it would find no login response and
		// show no dialog.
		processActionMessage();
		boolean showTermsOfUse = getIntent().getBooleanExtra(ProjectUtil.SHOW_TERMS_FLAG, false);
		String parms = null;
		// The URI's encoded query takes precedence. Only when there is no URI, or the URI has no
		// query, is the "deeplinkparams" extra used. For example, a URI ending in "?type=LOGIN"
		// yields "type=LOGIN".
		Uri data = getIntent().getData();
		if (data !=null ) {
			parms = data.getEncodedQuery();			
		}
	
		if (parms == null) {
			parms = getIntent().getStringExtra("deeplinkparams");
		} 
		String url = getIntent().getStringExtra("url");
		mParameterMap = ProjectUtil.getQueryMap(parms);
		_brandConfig = SearchProvider.getHomeBrand();
		// When terms must be shown, deep-link processing waits for Accept, and Decline finishes
		// the activity. The Accept path passes a null url, so the "url" extra is used only when no
		// terms dialog is shown.
		if (showTermsOfUse) {
			showTermsOfUse();
		} else {
			ProjectUtil.processExtraData(url, mParameterMap, this);
		}
		
		onLoadScreenFinish();
		Response loginResponse = _server.getLoginServerResp();
		if (loginResponse != null) {
			MainMenu mainmenu = null;
			if(loginResponse != null){
				mainmenu = loginResponse.getMainMenu();
			}
			// The virgin flag is cleared before building, so the onResume that follows onCreate
			// finds it false and does not build the UI a second time.
			if (mainmenu  != null && mainmenu.isVirgin()) {
				mainmenu.setVirgin(false);
				continueBuildingUI();
			}
		}
		// Checked on every creation, so the prompt reappears each time the home screen is created
		// while GPS is off.
		if (!ProjectUtil.isGPSEnabled(this)) {
			ProjectUtil.showGPSDisabledAlertToUser(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Listening is started here and stopped in onPause, so updates arrive only while the
		// screen is in the foreground.
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);
		// Resets the static parameter string that menu selections set, so each new selection
		// starts from an empty value rather than one left by an earlier selection.
		DataProvider.SERVER_PARAMS = "";
		Response loginResponse = _server.getLoginServerResp();
		MainMenu mainMenu = null;
		if ( loginResponse != null){
			mainMenu = loginResponse.getMainMenu();
		}
		// This call does not clear the virgin flag; only onCreate does. A resumed screen whose
		// menu is still marked virgin builds again here.
		if (mainMenu  != null && mainMenu.isVirgin()) {
			continueBuildingUI();
		} 
		// History is re-read on every resume, so entries saved while another screen was showing
		// appear in the dropdown.
		setUpSuggestions();
	}



	/**
	 * The dialog text is the login response's message. It cannot be cancelled, so the user must
	 * choose. Without a login response nothing is shown and the deep-link map is never processed.
	 */
	private void showTermsOfUse() {
		Response loginResponse = _server != null ? _server.getLoginServerResp() : null;
		if (loginResponse != null) {
			AlertDialog.Builder winAlert = new AlertDialog.Builder(HomeActivity.this).setCancelable(false);
			winAlert.setTitle("Terms of Use");
			winAlert.setMessage(_server.getLoginServerResp().getMessage());
			winAlert.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Records acceptance in preferences first, then runs the deep-link processing
					// that onCreate deferred.
					ProjectUtil.updatePrefBoolParam(HomeActivity.this, ProjectUtil.TERMS_ACCEPT_PARAM, true);
					ProjectUtil.processExtraData(null,mParameterMap,HomeActivity.this);

				}
			});
			winAlert.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HomeActivity.this.finish();
				}
			});
			winAlert.show();
		}

	}
	
	
	/**
	 * Server-defined buttons are mapped by position: index 0 becomes positive, 1 negative and 2
	 * neutral, and any further entries are ignored. For example, a two-entry list gives only
	 * positive and negative buttons. getButtonList must return a list; an empty one gives a title
	 * and message with no buttons.
	 */
	protected void processActionMessage() {
		Response loginResponse = _server != null ? _server.getLoginServerResp() : null;
		ActionDialog actionDialog = null;
		if (loginResponse != null) {
			actionDialog = loginResponse.getDialog();
		}
		if (actionDialog != null) {
			 AlertDialog.Builder winAlert = new AlertDialog.Builder(HomeActivity.this).setCancelable(false);
			winAlert.setTitle(actionDialog.getTitle());
			winAlert.setMessage(actionDialog.getMessage());
			ButtonAction positiveAction = null;
			ButtonAction negativeAction = null;
			ButtonAction neutralAction = null;
			List<ButtonAction> actionList =  actionDialog.getButtonList();
			int numberOfButtons = actionList.size();
			if(numberOfButtons > 0) {
			 positiveAction = actionList.get(0);
			}
			if(numberOfButtons > 1) {
			 negativeAction = actionList.get(1);
			}
			if(numberOfButtons > 2) {
			 neutralAction = actionList.get(2);
			}
			if (positiveAction != null) {
				// A final copy is needed because the anonymous listener can only capture final or
				// effectively final locals, and positiveAction is assigned twice.
				final ButtonAction positiveCopy = positiveAction;
				winAlert.setPositiveButton(positiveAction.getText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processActionButtonPress(dialog,positiveCopy);
					}
				});
			}
			if (negativeAction != null) {
				final ButtonAction negativeCopy = negativeAction;
				winAlert.setNegativeButton(negativeAction.getText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processActionButtonPress(dialog,negativeCopy);
					}
				});
			}
			if (neutralAction != null) {
				final ButtonAction neutralCopy = neutralAction;
				winAlert.setNeutralButton(neutralAction.getText(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						processActionButtonPress(dialog,neutralCopy);
					}
				});
			}
			winAlert.show();
		}
	}
	
	/**
	 * The type is compared ignoring case and the dialog is dismissed first in every case. UPDATE
	 * opens the URL and finishes this activity, BROWSER opens it and stays, and WEB_VIEW opens the
	 * in-app web view. Any other type only dismisses.
	 */
	protected void processActionButtonPress(DialogInterface dialog,ButtonAction button){
		String actionType = button.getType();
		dialog.dismiss();
		if("UPDATE".equalsIgnoreCase(actionType)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(button.getUrl()));
			ProjectUtil.showIntentOptions(HomeActivity.this,"Chose browser",intent, true);
			HomeActivity.this.finish();
		} else if("BROWSER".equalsIgnoreCase(actionType)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(button.getUrl()));
			ProjectUtil.showIntentOptions(HomeActivity.this,"Chose browser",intent, false);
		} else if("WEB_VIEW".equalsIgnoreCase(actionType)) {
			ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.search.SAWebView","url",button.getUrl());
		}
	}
	
	protected void showDebugScreen(){
		 
	        AlertDialog.Builder winAlert = new AlertDialog.Builder(HomeActivity.this).setCancelable(false);
	        winAlert.setTitle("Developer Access");
	        final EditText tx = new EditText(HomeActivity.this);
	        tx.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        tx.setHint("Password");
	        winAlert.setView(tx);
	        winAlert.setNeutralButton("Enter", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                String pass = ProjectUtil.textFromEntry(tx);
	                dialog.cancel();
	                if (pass.equalsIgnoreCase(getString(R.string.devPassword))) {
	                        ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.DevHackActivity");
	                }
	            }
	        });
	        winAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	            }
	        });
	        winAlert.show();
	    
	}
	
	/**
	 * Shows the error on a separate ErrorAction activity rather than a dialog. The "next" extra is
	 * added only when nextact is non-null.
	 */
	protected void showErrorDialog(String msg,String nextact){
		Intent error = new Intent();
		Log.d( "AppActivity","Error in HomeActivity");	
		error.setClass(HomeActivity.this, ErrorAction.class);
		error.putExtra("message", msg);
		if (nextact != null){
			error.putExtra("next", nextact);
			}		
		startActivity(error);
	}
	
	/**
	 * error is the report text read from the "CRASHREPORT" preference. Yes and No both clear that
	 * preference, while Later keeps it, so the prompt returns on the next onLoadScreenFinish.
	 */
	protected void showCrashSend(final String error){
	       
        AlertDialog.Builder winAlert = new AlertDialog.Builder(HomeActivity.this).setCancelable(false);
        winAlert.setTitle("App Failure");
        final TextView tx = new TextView(HomeActivity.this);
        tx.setText("There was a app failure. Do you want to send the log to a trained monkey?.");
        winAlert.setView(tx);
        winAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared before the email is composed, so the report is not offered again even if
                // the user abandons the email client.
                ProjectUtil.updatePrefStringParam(getApplicationContext(), "CRASHREPORT", null);
                Intent msg = new Intent(Intent.ACTION_SEND);
    			// The error text goes in the body, addressed to a fixed recipient list.
    			msg.setType("application/octet-stream");
    			String[] toAddrs = {"crashreports@support.example"};
    			msg.putExtra(Intent.EXTRA_EMAIL,toAddrs); 
    			msg.putExtra(Intent.EXTRA_TEXT, error);
    			msg.putExtra(Intent.EXTRA_SUBJECT, "Device CrashReport");
    			ProjectUtil.showEmailClientOptions(HomeActivity.this,msg,false);                
            }
        });
        winAlert.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        winAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ProjectUtil.updatePrefStringParam(getApplicationContext(), "CRASHREPORT", null);
            }
        });
        winAlert.show();
    
}
	
	/**
	 * Push registration runs only when the config value is "true" in any case. A stored crash
	 * report takes priority over the rating prompt in the same launch.
	 */
	protected void onLoadScreenFinish() {
		if ("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue(ProjectUtil.NOTIFICATION_ENABLE_PARAM))) {
			checkAndRegisterForPushNotification();
		}
		String error = ProjectUtil.readPrefStringParam(getApplicationContext(),"CRASHREPORT");
		if (error != null && error.length() > 0){
			showCrashSend(error);
		} else {
			if (RatingAppUtil.isRatingAvailable(this) && !ProjectUtil.isRateDialogueShown) {
				// Set before the rating flow starts and never reset in this class, so later home
				// screens in the same process skip the prompt.
				ProjectUtil.isRateDialogueShown = true;
				RatingAppUtil rUtil = new RatingAppUtil(this);
				rUtil.handleRatingProcess();
			}			
		}
	}

	/**
	 * The default view is read before the runnable starts. doneLoading searches only when a
	 * location was found; with none, it ends quietly with no message.
	 */
	public void listenGPS(View v) {
        
	    CrashReporter
				.logCrashLyticsLog("GPS button Clicked");
		final int defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
		SearchRunnable sr = new SearchRunnable(this, 1, "Locating...",false) {

		    @Override
			protected void doneLoading() {
				if (curentLocation != null) {
					  FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items","GPS Search");
					  FlurryLogger.logFlurryEvent("01-Single line entry","What was Used","Location");
					  // Clears earlier advanced criteria so the location search runs only with the
					  // FOR_SALE application and the current position, as search type 0.
					  _server.clearAdvancedSearchParams();
			            _server.setApplication("FOR_SALE");
					  ProjectUtil.callSearchResults(HomeActivity.this, 0, defaultView,resultsPerPage);
				}
			}

			@Override
			protected void doSearch() {
			    curentLocation = gpsManager.getBestLastKnownLocation(HomeActivity.this);
			}
		};
		sr.go();
	}
	
	/**
	 * The result comes back to onActivityResult under VOICE_RECO_REQUEST_CODE.
	 */
	public void listenVoice(View v) {
	    Intent voiceListen = new Intent();
	    voiceListen.setClassName(this, "com.lorranix.android.util.VoiceRecognitionActivity");
	    this.startActivityForResult(voiceListen, VOICE_RECO_REQUEST_CODE);
	    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A voice result only fills the address field with the Address's display text; the user
	    // still has to start the search.
	    if (requestCode == VOICE_RECO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	        Address address = (Address) data.getSerializableExtra("RETPARAM");
	        EditText searchText  = (EditText) findViewById(R.id.addressField);
	        searchText.setText(address.getDisplayAddress());
	        FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items","Voice Search");
	        FlurryLogger.logFlurryEvent("01-Single line entry","What was Used","Voice");
	    } else if (resultCode == Activity.RESULT_OK && requestCode == FIRST_AUTHENTICATE_ACTION) {
			curMenu = null;
			ProjectUtil.goHome(this);
			this.finish();			
		}
	}
	

    /**
     * v may be null when called from a suggestion click; it is only passed on to listenGPS, which
     * does not read it.
     */
    public void onSearch(View v) {
        CrashReporter.logCrashLyticsLog("Go button Clicked");
        final int defaultView = ProjectUtil.readPrefIntParam(HomeActivity.this, "default_view_new");
        FlurryLogger.logFlurryEvent("01-Single line entry","Where Used","Home Screen");
        FlurryLogger.logFlurryEvent("01-Search By Country","Where Used","Home Screen");
        FlurryLogger.logFlurryEvent("01-Search By Country","Selected Country ",countryCode != null ? countryCode : "US");
        View searchLayout = findViewById(R.id.searchBarLayout);
        final EditText searchText  = (EditText) searchLayout.findViewById(R.id.addressField);
        String address = ProjectUtil.textFromEntry(searchText);
        
        // Example: with countryCode "CA" and provinceParam "province", serverInputs must hold
        // non-empty "province" and "city" values. All entries are then copied and search type 3
        // runs.
        if (countryCode != null && (!"US".equalsIgnoreCase(countryCode))) {
            // search by country
            _server.clearAdvancedSearchParams();
            String pcode = null;
            if (provinceParam != null) {
                pcode = serverInputs.get(provinceParam);
                if (pcode == null || pcode.length() <1) {
                    ProjectUtil.doAlertDialog("Please select a province and city",
                            this, false);
                    return;
                }
            }
            // pcode is reused; the city is required whether or not a province key is configured.
            pcode = serverInputs.get("city");
            if (pcode == null || pcode.length() <1) {
                ProjectUtil.doAlertDialog("Please select a city",
                        this, false);
                return;
            }
            // Copies every entry, not just province and city, into the search parameters.
            Set<Map.Entry<String, String>> params = serverInputs.entrySet();
            for (Map.Entry<String, String> entry : params) {
                _server.setAdvancedSearchParams(entry.getKey(), entry.getValue());
            }
            ProjectUtil.callSearchResults(HomeActivity.this, 3, defaultView,resultsPerPage);
            
        } else {
            // Empty text falls back to a GPS search. "@CRASH" must match case exactly and throws
            // on purpose, while "@debug" matches in any case. Any other text runs address search
            // type 2.
            if (address == null || address.length() < 1) {
                listenGPS(v);
            } else if ("@CRASH".equals(address)) {
                throw new RuntimeException("You ask me to crash");
            }else if (address.equalsIgnoreCase("@debug")) { 
                showDebugScreen();
            } else {
                FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items","Single Line Entry");
                FlurryLogger.logFlurryEvent("01-Single line entry","What was Used","Keyboard");
                _server.clearAdvancedSearchParams();
                _server.setApplication("FOR_SALE");
                _server.setAdvancedSearchParams("address", address);
                // The keyboard is hidden before the results screen opens.
                ProjectUtil.hideKeyboard(HomeActivity.this, searchText);
                ProjectUtil.callSearchResults(HomeActivity.this, 2, defaultView,resultsPerPage);
            }
        }
    }
	
	
	/**
	 * The token is cached under "device_token". Only when it is missing is GCM asked for one with
	 * the project number. A failure is logged and leaves nothing stored, so the next launch tries
	 * again.
	 */
	private void checkAndRegisterForPushNotification() {
		String deviceToken = ProjectUtil.readPrefStringParam(getApplicationContext(), "device_token");
		if (deviceToken == null) {
			SearchRunnable sr = new SearchRunnable(this, 2) {
				private String token;

				@Override
				protected void doneLoading() {
					if (token != null) {
						continueToRegistration(token);
					}
				}
				@Override
				protected void doSearch() {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(getApplicationContext());
					try {
						token = gcm.register(getString(R.string.project_number));
						if (token != null) {
							Log.i("NotificationService", token);
							ProjectUtil.updatePrefStringParam(getApplicationContext(), "device_token", token);
							// Also placed in DataProvider.clientVariables under the
							// "{device_token}" placeholder key, as the cached-token branch below
							// does.
							DataProvider.clientVariables.put("{device_token}", token);
						} else {
							Log.i("NotificationService",
									"Failed to get the device token for push notification");
						}
					} catch (IOException e) {
						Log.i("NotificationService",
								"Failed to get the device token for push notification ",
								e);
					}
				}};
			sr.go();
		} else {
			DataProvider.clientVariables.put("{device_token}", deviceToken);
			continueToRegistration(deviceToken);
		}
	}

	/**
	 * Skips the server call once "reg_status" equals "accepted" (case-sensitive). "notaccepted" or
	 * a missing value makes every launch try again.
	 */
	private void continueToRegistration(String deviceToken) {
		String regStatus = ProjectUtil.readPrefStringParam(
				getApplicationContext(), "reg_status");
		
		if (!"accepted".equals(regStatus)) {
			if (deviceToken != null) {
				Log.i("NotificationService", "Registering to notification service");
				registerForSANotifications(deviceToken);
			} else {
				Log.i("NotificationService",
						"Device token is null exiting Register notification service");
			}
		} else {
			Log.i("NotificationService",
					"Already registered to notification service");
		}
	}

	
	/**
	 * Posts app id, device token, user guid and signature id as a JSON body to the API service URL
	 * plus "notification/register". The response goes to processPushRegistrationResponse.
	 */
	private void registerForSANotifications(String deviceToken) {
		String guid = ProjectUtil.getGuid(this);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		StringBuilder sb = new StringBuilder();
		cb.url(ProjectUtil.getAPIServiceURL(getApplicationContext())
				+ "notification/register").type(JSONObject.class)
				.weakHandler(this, "processPushRegistrationResponse");
		cb.header("content-type", "application/json;charset=utf-8");
		cb.header("Accept", "application/json");
		// the API key is masked because this text only goes to the log
		sb.append("?;").append("X-LORRANIX-API-KEY=")
				.append("****");
		// sb only builds log text; the request body is the JSON object below.
		sb.append("\n").append("app_id:")
				.append(getString(R.string.app_id));
		sb.append("\n").append("device_token:").append(deviceToken);
		sb.append("\n").append("user_guid:").append(guid);
		sb.append("\n").append("sig_id:").append(ProjectUtil.getSignatureAppId(null));

		cb.header(ProjectUtil.API_KEY_HEADER_PARAM, getString(R.string.sa_api_key));

		JSONObject input = new JSONObject();

		try {
			input.putOpt("app_id", getString(R.string.app_id));
			input.putOpt("device_token", deviceToken);
			input.putOpt("user_guid", guid);
			input.putOpt("sig_id", ProjectUtil.getSignatureAppId(null));
			Log.i("NotificationService","URL:" + cb.getUrl() + "\nParams:"+sb.toString());

			Log.i("URL", cb.getUrl());
			AQuery aq = new AQuery(getApplicationContext());
			// POST_ENTITY makes AQuery send the StringEntity as the raw body with the headers set
			// on cb.
			aq.ajax(cb.getUrl(), Collections.singletonMap(AQuery.POST_ENTITY, new StringEntity(input.toString(), ContentType.APPLICATION_JSON)), JSONObject.class, cb);
		} catch (JSONException e) {
			Log.i("NotificationService", "Exception while subscribing ", e);
		}

	}

	/**
	 * Must stay public with this parameter list to be found by name. Only HTTP 200 with a non-null
	 * JSON body stores "accepted"; anything else, such as status 500, stores "notaccepted" and
	 * triggers a retry next launch.
	 */
	public void processPushRegistrationResponse(String url, JSONObject json,
			AjaxStatus status) {

		Log.d("NotificationService", "processing push registration response");
		if (status.getCode() == 200) {
			if (json != null) {
				Log.i("NotificationService", "push registration accepted");
				Log.i("NotificationService",json.toString());
				ProjectUtil
						.updatePrefStringParam(getApplicationContext(),
								"reg_status", "accepted");

			} else {
				Log.i("NotificationService", "push registration NOT accepted");
				ProjectUtil
						.updatePrefStringParam(getApplicationContext(),
								"reg_status", "notaccepted");

			}
		} else {
			Log.i("NotificationService",
					"push registration NOT accepted Http status code:"
							+ status.getCode() + " Error message: "
							+ status.getMessage());
			ProjectUtil
					.updatePrefStringParam(getApplicationContext(),
							"reg_status", "notaccepted");

		}

	}

	/**
	 * Logs the selection and then delegates. onClickActionWithoutLog is public for callers that
	 * log on their own.
	 */
	protected void onClickAction(MenuItem selectedItem){
	    String menuLabel = selectedItem.getName();
        FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items",menuLabel);
        CrashReporter
        .logCrashLyticsLog("Menu Icon:"+menuLabel+" pressed.");
        onClickActionWithoutLog(selectedItem, menuLabel);
		
	}
	
	
	/**
	 * An item that needs authentication goes to ProAuthenticate unless the session id equals the
	 * secure login id (ignoring case). The item's parameters and data type are stored in shared
	 * state first. Otherwise a non-empty submenu opens another "Home" screen via curMenu, and a
	 * leaf item goes to handleActions.
	 */
	public void onClickActionWithoutLog(MenuItem selectedItem, String menuLabel) {
		boolean authenticate = selectedItem.isAuthenticate();
		if(authenticate
				&& (DataProvider._jsessionid == null || (!DataProvider._jsessionid
						.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)))){
			String dataType = selectedItem.getDataType();
			DataProvider.SERVER_PARAMS = selectedItem.getParameters();
			if(_server != null){
				_server.setApplication(dataType);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("from", selectedItem.getName());
			Intent i = ProjectUtil.getIntentForFilterString(HomeActivity.this,
					"ProAuthenticate", params);
			FlurryLogger.logFlurryEvent("01- Login to User Account","Where Used",menuLabel);
			CrashReporter
			.logCrashLyticsLog("Authenticating.");
			startActivity(i);
		}
		else{
			Menu submenu = selectedItem.getMenu();
			
			// getMenuItems must not be null; an empty submenu is handled as a leaf.
			if(submenu != null && submenu.getMenuItems().size() > 0){		
				Intent submenuInt = ProjectUtil.getIntentForFilterString(HomeActivity.this,
						"Home", null);
				curMenu = submenu;
				startActivity(submenuInt);
				
			} else{
				handleActions(selectedItem);
			}
		}
	}

	/**
	 * Maps the menu type, ignoring case, to the code handleActions switches on. For example,
	 * "web_view" gives 3. Null or unknown types give 0, which reaches the default branch and does
	 * nothing.
	 */
	protected int getActionType(String action){
	      int TYPE = 0;
	        if ("AUTHENTICATE".equalsIgnoreCase(action)) {
	            TYPE = 17;
	        } else if ("GPS_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 1;
	        } else if ("ADVANCED_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 2;
	        } else if ("LOCATION_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 15;
	        } else if ("WEB_VIEW".equalsIgnoreCase(action)) {
	            TYPE = 3;
	        } else if ("FAVORITES".equalsIgnoreCase(action)) {
	            TYPE = 4;
	        } else if ("CALL".equalsIgnoreCase(action)) {
	            TYPE = 5;
	        } else if ("SETTINGS".equalsIgnoreCase(action)) {
	            TYPE = 6;
	        } else if ("MAP_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 7;
	        } else if ("ADDRESS_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 8;
	        } else if ("COMMUNITY_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 9;
	        } else if ("ZIP_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 10;
	        } else if ("LISTING_NUMBER_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 11;
	        } else if ("HOT_PICKS".equalsIgnoreCase(action)) {
	            TYPE = 12;
	        } else if ("FEEDBACK".equalsIgnoreCase(action)) {
	            TYPE = 13;
	        } else if ("OFFICE_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 16;
	        } else if ("AGENT_ONLY_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 19;
	        } else if ("OFFICE_ONLY_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 18;
	        }else if("BROWSER".equalsIgnoreCase(action)) {
	            TYPE = 23;
	        } else if("REBRAND".equalsIgnoreCase(action)) {
	            TYPE = 24;
	        } else if("IMMEDIATE_SEARCH".equalsIgnoreCase(action)) {
	            TYPE = 25;
	        } else if("WEB_VIEW_NO_HEADER".equalsIgnoreCase(action)) {
	            TYPE = 26;
	        } else if("SHARE_APP".equalsIgnoreCase(action)) {
	            TYPE = 27;
	        } 
	        return TYPE;
		
	}
	
	/**
	 * AUTHENTICATE is checked first, so it wins even when refine settings exist. Items with refine
	 * settings open the refine popup with the whole item as "data". Every other item resets the
	 * shared search state and then runs its action.
	 */
	protected void handleActions(MenuItem selectedItem){

		String action = selectedItem.getMenuType();
	    int TYPE = getActionType(action);
	    String dataType = selectedItem.getDataType();
	    String menuLabel = selectedItem.getName();
        // Set for every branch, including the ones that never read it.
        DataProvider.SERVER_PARAMS = selectedItem.getParameters();
      
        
        if(TYPE == 17){
        	CrashReporter
			.logCrashLyticsLog("Authentication.");

			DataProvider.SERVER_PARAMS = selectedItem.getParameters();
			if (_server != null) {
				_server.setApplication(dataType);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("from", selectedItem.getName());
			Intent i = ProjectUtil.getIntentForFilterString(HomeActivity.this,
					"ProAuthenticate", params);
			FlurryLogger.logFlurryEvent("01-Pro Login","Where Used","All Status request- Home Screen");
			startActivityForResult(i, FIRST_AUTHENTICATE_ACTION);
        } else if (selectedItem.getRefineSettings() != null) {
           Map<String, Object> extras = new HashMap<String, Object>();
           extras.put("data", selectedItem);
           ProjectUtil.sendIntentWithFilters(this, "PopupRefineActivity", extras,false);
           
        } else {
            FlurryLogger.logFlurryEvent("01-Main Menu","Menu Items",menuLabel);
        if (_server != null) {
            _server.setApplication(dataType);
	              
            }
            // Advanced search parameters, refine parameters and AdvancedSearch's retained state
            // are reset so one action's criteria do not leak into the next.
            _server.clearAdvancedSearchParams();
            _server.resetRefineParameters();
            AdvancedSearch.cleanBeforeCallingIntent();
        switch (TYPE) {
            // Codes 8 and 2 share this branch. The intent is matched by two categories: the
            // package name and the template value from config, which defaults to "0" when unset.
            case 8 : // No Break..
            case 2 :{
                AdvancedSearch.cleanRetainedValues();
                List<String> categoryList = new ArrayList<String>();
                categoryList.add(getPackageName());
                String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
                if( value == null)
                	value = "0";
                categoryList.add(value);
                
                ProjectUtil.sendIntentWithFiltersAndCategory( HomeActivity.this, "AdvancedSearch",null,null,categoryList,false);
                break; 
            }
            // HOT_PICKS and GPS_SEARCH share this branch. Both need GPS enabled and a known
            // location before running search type 0.
            case 12 : // No Break...
            case 1 : {
                
                if (!GPSManager.isGPSEnabled(getApplicationContext())) {
                        GPSManager.buildAlertMessageNoGps(this);
                            return;
                } else {
                    curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
                    if (curentLocation == null) {
                            ProjectUtil.doAlertDialog(getString(R.string.gps_error_text),
                            HomeActivity.this, false);
                        return;
                    }
                    final int defaultView = ProjectUtil.readPrefIntParam(HomeActivity.this, "default_view_new");
                    ProjectUtil.callSearchResults(HomeActivity.this, 0, defaultView,resultsPerPage);
                }
                break;
            }
            case 11:{
                 ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.search.ListingSearch");
                 break;
            }
            // Map search makes the same GPS checks, then opens the mapper with searchtype 1.
            case 7 :{
                
                if (!GPSManager.isGPSEnabled(getApplicationContext())) {
                        GPSManager.buildAlertMessageNoGps(HomeActivity.this);                            
                        return;
                    } else {
                    curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
                    if (curentLocation == null) {
                        ProjectUtil.doAlertDialog(getString(R.string.gps_error_text),
                            HomeActivity.this, false);
                        return;
                    }                   
                    ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.mapper.SearchMapper","searchtype", 1);
                    
                }
                break;
            }
            case 5 : {
                    ProjectUtil.displayContactDialog(this, _brandConfig, null,"etype=I","M");
                break;
            }
            // Settings also go through ProAuthenticate, but without a request code, so
            // onActivityResult is not reached afterwards.
            case 6: { // Settings
                dataType = selectedItem.getDataType();
                DataProvider.SERVER_PARAMS = selectedItem.getParameters();
                if (_server != null) {
                        _server.setApplication(dataType);
                }
                _server.setApplication(dataType);
                Map<String, Object> params = new HashMap<String, Object>();
                 params.put("from", selectedItem.getName());
                 Intent i = ProjectUtil.getIntentForFilterString(HomeActivity.this, "ProAuthenticate", params);
                
                startActivity(i);
                break;
            }
            case 19:
            case 18 : // No break
            case 16 :{
                Map<String, Object> params = new HashMap<String, Object>();
                // Only OFFICE_ONLY_SEARCH gets mode 1; agent-only and office search both get mode
                // 0.
                if(TYPE == 18){
                    params.put("mode", 1);
                } else {
                    params.put("mode", 0);
                }
                invokeOfficeAgentSearch(params);
                break;
            }
            case 13: {
                ProjectUtil.sendEmail(HomeActivity.this,_brandConfig);
                break;
            }
            // WEB_VIEW and WEB_VIEW_NO_HEADER share this branch, and "header" is true only for
            // WEB_VIEW. A null or blank URL shows the general error instead.
            case 3 : // No Break
            case 26: 
                {
                String url = selectedItem.getWebView();
                if (url != null && url.trim().length() > 0) {
                    Intent webview = new Intent();
                    webview.setClassName(this, ProjectUtil.getWebViewActivityClass());
                    webview.putExtra("url", url);
                    webview.putExtra("popup", "true");
                    webview.putExtra("area", false);
                    webview.putExtra("header", TYPE == 3);
                    webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(webview);
                } else {
                    ProjectUtil.doAlertDialog(getString(R.string.general_exception_error),
                        HomeActivity.this, false);
                }
                break;
            }
            
            case 23:{
                String url = selectedItem.getWebView();
                if (url != null && url.trim().length() > 0) {
                    // Client variable placeholders in the URL are replaced before it is handed to
                    // the external browser.
                    url = ProjectUtil.replaceclientVaiables(url);
                    Log.i("URL", "" + url);
                    ProjectUtil.openInExternalBrowser(HomeActivity.this, url);
                } else {
                    ProjectUtil.doAlertDialog(getString(R.string.general_exception_error),
                        HomeActivity.this, false);
                }
                break;
            }
            
            case 4 : { // Favorites
               handleSavedSearch();
                break;
            }
            case 24 : {
                Map<String, Object> params = new HashMap<String, Object>();
                // "restartapp" is passed as true to the branding screen.
                params.put("from", "From Home");
                params.put("restartapp", true);
                ProjectUtil.sendIntentWithFilters(HomeActivity.this, "BrandUser", params,false);
                break;
            }
            case 9 :{
                ProjectUtil.sendIntent(HomeActivity.this,"com.lorranix.android.search.communitySearch","searchtype", 1);
                break;
            }
            case 15:{
            	 // Neighbourhood search state is cleared, and the data type is passed as the
            	 // "searchType" extra rather than set as the application.
            	 NeighborhoodSearch.cleanRetainedValues();
                 NeighborhoodSearch.cleanBeforeCallingIntent();
                 _server.setApplication("");
                 ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.search.NeighborhoodSearch","searchType", dataType);
                 break;
            }
            case 10: {
            	 ProjectUtil.sendIntent(HomeActivity.this, "com.lorranix.android.search.ZipSearch");
            	break;
            }
            // Same GPS checks as GPS_SEARCH, but runs search type 15 without passing the page
            // size.
            case 25:{ // IMMEDIATE_SEARCH
                
                if (!GPSManager.isGPSEnabled(getApplicationContext())) {
                        GPSManager.buildAlertMessageNoGps(this);
                            return;
                } else {
                    curentLocation = gpsManager.getBestLastKnownLocation(getApplicationContext());
                    if (curentLocation == null) {
                            ProjectUtil.doAlertDialog(getString(R.string.gps_error_text),
                            HomeActivity.this, false);
                        return;
                    }
                    final int defaultView = ProjectUtil.readPrefIntParam(HomeActivity.this, "default_view_new");
                    ProjectUtil.callSearchResults(HomeActivity.this, 15, defaultView);
                }
            	break;
            }
            case 27:{
                handleAppShare();
                break;
            }
            default:
                break;
            }
        }
	}

	/**
	 * The response is parked in DataDictionary under "favResults", and only that key travels in
	 * the intent. The extra name "chacheParam" must match what the list screen reads. With no
	 * saved items, an alert is shown instead.
	 */
	private void handleSavedSearch() {
		SearchRunnable getsaves = new SearchRunnable(this, 1,"Retrieving Favorites...",false) {
			Response responseObj = null;
			@Override
			protected void doSearch() {
				responseObj = _server.getSavedSearchListNew();
			}
			@Override
			protected void doneLoading() {
				if (getFavCount(responseObj) < 1) {
				    ProjectUtil.doAlertDialog(getString(R.string.no_saves_error), 
                        HomeActivity.this,false);
                    
                } else {
                    DataDictionary.getInstance().putData("favResults", responseObj);
                    HashMap<String, Object> searchParams = new HashMap<String, Object>();
                    searchParams.put("chacheParam", "favResults");
                    Intent results = ProjectUtil.getIntentForFilterString(HomeActivity.this, "SavedSearchList", searchParams);
                    HomeActivity.this.startActivity(results);
                }
			}
			
		};
		
		getsaves.go();
		
	}
	
	
	/**
	 * Null-tolerant at every level. Example: 2 saved properties and a null search list give 2 + 0
	 * = 2.
	 */
	private int getFavCount(Response responseObj){
		int propertyCount = 0;
        int searchCount = 0;
		SavedData data =  responseObj != null ?  responseObj.getSaveddata() : null;
		List<SavedProperty> propList = data != null ?  data.getPropertiesList() : null;
	    List<SavedSearch> searchList = data != null ?  data.getSearchList() : null;
	    propertyCount  = propList != null ? propList.size() : 0;
	    searchCount = searchList != null ? searchList.size() : 0;
		return propertyCount + searchCount;
	}
	
    /**
     * Text is offered only when the device can call. labels and images are parallel arrays that
     * must stay the same length, and the labels are also the strings getShareMessageAndPost
     * matches.
     */
    private void handleAppShare() {
        
        boolean callFlag = ProjectUtil.isCallAvailable(getApplicationContext());
        final String [] labels;
        final int [] images;
        if(callFlag){
            labels = new String[] { "Text",  "Email",  "Facebook", "Twitter"};
            images= new int[] {R.drawable.text_broker_v2,R.drawable.email_broker_v2,R.drawable.popup_facebook,R.drawable.popup_twitter};
        } else {
            labels = new String[] {    "Email",  "Facebook", "Twitter"};
            images= new int[] {   R.drawable.email_broker_v2,R.drawable.popup_facebook,R.drawable.popup_twitter};         
        }
        
        View contactPopupView = View.inflate( HomeActivity.this,R.layout.contact_title_view_v2,null);
        ((TextView)contactPopupView.findViewById(R.id.titleMessage)).setText("Share App");
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(HomeActivity.this);
        ListView options = (ListView) contactPopupView.findViewById(R.id.contactOptions);
        List<Holder> itemList = new ArrayList<Holder>();
        
        for (int counter=0;counter<labels.length;counter++){
            Holder h = new Holder(labels[counter],images[counter]);
            itemList.add(h);
        }
        final List<Holder> items = itemList;
        ArrayAdapter<Holder> adapter = new ArrayAdapter<Holder>(this,
                R.layout.simple_image_text_item, R.id.textView1, itemList){
                        
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v =  super.getView(position, convertView, parent);
                            Holder h = items.get(position);
                            TextView tv =  (TextView) v.findViewById(R.id.textView1);
                            ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
                            tv.setSingleLine();
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            tv.setText(h.getTitle());
                            iv.setImageResource(h.getImageId());
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                            // The icon's left margin is a third of the device width; for example,
                            // 1080 gives 360. The cast assumes the icon sits in a LinearLayout.
                            lp.setMargins(ProjectUtil.DEVICE_WIDTH/3, 0, 0, 0);
                            return v;
                        }
                };
        options.setAdapter(adapter);
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int item,
                    long id) {
                // The sheet closes before the share data is fetched.
                bottomSheetDialog.cancel();
                String label = items.get(item).getTitle();
                getShareMessageAndPost(label);
                
            }

        });
        contactPopupView.findViewById(R.id.cancelContact).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.cancel();
                    }
                });
        bottomSheetDialog.setContentView(contactPopupView);
        // Must follow setContentView, because the content view's parent exists only once it is
        // placed in the dialog; the peek height is in pixels.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contactPopupView.getParent());
        mBehavior.setPeekHeight(2000);
        bottomSheetDialog.show();
    
    }
    
    /**
     * The label picks the share type code: Text T, Email E, Facebook F, Twitter W; any other label
     * sends an empty type. If neither email nor share data comes back, the provider's last error
     * is shown.
     */
    private void getShareMessageAndPost(final String label) {
                CrashReporter
                .logCrashLyticsLog("Share app via "+label);
                final String guid = ProjectUtil.getGuid(this);
                SearchRunnable sr = new SearchRunnable(this, 1, "Loading...",false) {
                    Email email = null;
                    Share share = null;
                    @Override
                    protected void doneLoading() {
                        if (email == null && share == null){
                            String error = SearchProvider.getLastError();
                            ProjectUtil.doAlertDialog(error, HomeActivity.this,false);
                        } else if("Text".equals(label)) {
                            FlurryLogger.logFlurryEvent("01- Share App","Share","Text Message");
                            shareViaSMS(share);
                        } else if("Email".equals(label)) {
                            FlurryLogger.logFlurryEvent("01- Share App","Share","Email");
                            shareViaEmail(email);
                        } else if("Facebook".equals(label)) {
                            FlurryLogger.logFlurryEvent("01- Share App","Share","Facebook");
                            shareViaFacebook(share);
                        }  else if("Twitter".equals(label)) {
                            FlurryLogger.logFlurryEvent("01- Share App","Share","Twitter");
                            shareViaTwitter(share);
                        }
                        
                    }
                    @Override
                    protected void doSearch() {
                        String shareType = "";
                        if("Text".equals(label)){
                            shareType = "T";
                        }else if("Email".equals(label)){
                            shareType = "E";
                        } else if("Facebook".equals(label)){
                            shareType = "F";
                        }else if("Twitter".equals(label)){
                            shareType = "W";
                        }
                        Response res = _server.getAppSharingData(guid,shareType);
                        email = res != null ? res.getEmail() : null;
                        this.share = res != null ? res.getShare() : null;
                        
                    }
                };
                sr.go();
        
    }
    /**
     * Does nothing when the share or its message is missing or empty.
     */
    private void shareViaSMS(Share share) {
        CrashReporter
        .logCrashLyticsLog("Share app via Text");
        String message = share != null ? share.getMessage() : null;
        if(message != null && message.length()>0){
            ProjectUtil.sendSMS(this,message);
        }
    }

    private void shareViaTwitter(Share share) {
        CrashReporter
        .logCrashLyticsLog("Share app via Twitter");
        String message = share != null ? share.getMessage() : null;
        if(message != null && message.length()>0){
            ProjectUtil.postToTwitter(this,message);
        }
    }

    private void shareViaFacebook(Share share) {
        CrashReporter
        .logCrashLyticsLog("Share app via facebook");
        String message = share != null ? share.getMessage() : null;
        if(message != null && message.length()>0){
            // Facebook also receives the share URL with the message.
            ProjectUtil.postToFacebook(this,message,share.getUrl());
        }

    }

    /**
     * Recipients, body and subject all come from the server's Email object; nothing is sent when
     * it is null.
     */
    private void shareViaEmail(Email email) {
        CrashReporter
        .logCrashLyticsLog("Share app via Email");
        if (email != null){
            Intent msg = new Intent(Intent.ACTION_SEND);
            msg.setType("application/octet-stream");
            msg.putExtra(Intent.EXTRA_EMAIL,email.getTo());
            msg.putExtra(Intent.EXTRA_TEXT,email.getBody());
            msg.putExtra(Intent.EXTRA_SUBJECT,email.getSubject());
            ProjectUtil.showEmailClientOptions(this, msg, false);
        }
    
}
	/**
	 * A response without an error is cached as "officeagentScreenXML" and that key is added to
	 * params. A response with an error opens the screen without that key, and a null response
	 * shows a server-issue alert.
	 */
	private void invokeOfficeAgentSearch(final Map<String,Object> params){
		
		SearchRunnable sr = new SearchRunnable(this, 1,"Retrieving Search Settings...",false) {
			Response response = null;			
			@Override
			protected void doneLoading() {
				if(response != null){
					com.lorranix.android.xml.Error err = response.getError();
					if (err == null) {
						DataDictionary.getInstance().putData("officeagentScreenXML", response);
						params.put("chacheParam", "officeagentScreenXML");	
						ProjectUtil.sendIntentWithFilters(HomeActivity.this, "OfficeAgentSearch",params,false);
					} else {
						ProjectUtil.sendIntentWithFilters(HomeActivity.this, "OfficeAgentSearch",params,false);
					}					
				}else{
					ProjectUtil.doAlertDialog("Sorry, we are having some temporary server issue, Please try again later.", 
                        HomeActivity.this,false);
                    
				}
			}
			@Override
			protected void doSearch() {
				String guid = ProjectUtil.getGuid(HomeActivity.this);
				int sigId = ProjectUtil.getSignatureAppId(HomeActivity.this);
				response= _server.reterivingOfficeAgentSearchScreen(guid,sigId);
			}
		};
		sr.go();
	}
	
	/**
	 * Applies brand colour and header image only when the layout has a HeaderBar. The master image
	 * is preferred, with the plain image as fallback.
	 */
	protected void addHeaderBar() {		
        ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
        if (hdr != null) {
            hdr.setOnTouchListener(devh);
            String tag = (String) hdr.getTag();
            Log.i(TAG, "Tag" + tag);
            _brandConfig = SearchProvider.getHomeBrand();
            if (_brandConfig != null) {
                hdr.setBackgroundColor(_brandConfig.getHeaderColor());
                AQuery headerAQ = new AQuery(hdr);
                BrandInfoImage masterImage = null;
                BrandingInfo brinfo = _brandConfig.getBrinfoXmlObject();
                if (brinfo != null) {
					masterImage = brinfo.getMasterImage();
				}
                if (masterImage == null && brinfo != null){
					masterImage = brinfo.getImage();
				}
				String url = null;
				if (masterImage != null) {
					url = masterImage.getImageURLWithHeightAndWidth();
					// Appending the last-modified value changes the URL when the image changes, so
					// AQuery's URL-keyed caches fetch the new one.
					url += "&timestamp=" + masterImage.getLastModifed();
				}
                Log.i("URL", "" + url);
                // Memory and file caching are on, width 0 means no downsampling, and login_header
                // is the fallback when url is null or loading fails.
                headerAQ.id(R.id.headerimage).image(url, true, true, 0, R.drawable.login_header);
            }
        }
    
}	
	
	@Override
	public void onStart() {
	    super.onStart();
	    String flurryKey = getString(R.string.flurry_key);
	    // The Flurry session started here is ended in onStop.
	    FlurryAgent.onStartSession(this, flurryKey);
	    // FLURRY_MILLIS is 30 minutes: a 30-minute gap still continues the same Flurry session.
	    // The session ends in onStop.
	    FlurryAgent.setContinueSessionMillis(ProjectUtil.FLURRY_MILLIS);
	    // Branding is re-read on each start so a rebrand made elsewhere shows up.
	    if (_server != null) {
	        _brandConfig = SearchProvider.getHomeBrand();
	    }
	}
		

    /**
     * History is stored as one string under USER_INPUT_DATA. A value of length 1 or less counts as
     * no history. The result is never null, so callers can call size directly.
     */
    protected List<String> readUserInputHistory(){         
        List<String> storedResults = null;
        String data = ProjectUtil.readPrefStringParam(this, ProjectUtil.USER_INPUT_DATA);
        if (data != null && data.length()>1){
            Collection<String> col = ProjectUtil.getCollectionRepresentation(data);
            if (col instanceof List<?>){
                storedResults = (List<String>) col;
            } else {
                storedResults = new ArrayList<String>(col);
            }
        } else {
            storedResults = new ArrayList<String>();
        }
        return storedResults;
    }

    List<String> storedUserInputs ;
    /**
     * The field may be absent from a subclass layout, so setup is skipped when it is null.
     * Threshold 0 plus the touch listener shows the history on touch even before typing.
     */
    protected void setUpSuggestions() {
        storedUserInputs = readUserInputHistory();
       final AutoCompleteTextView text = (AutoCompleteTextView)findViewById(R.id.addressField);
       ArrayAdapter<String> suggestions = new MyArrayAdapter<String>(this, R.layout.custom_single_item,R.id.autoCompleteItem,storedUserInputs);
       if (text != null) {
           text.setAdapter(suggestions);
           text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                   // Picking a suggestion fills the field and starts the search at once.
                   onSearch(null);
               }
           });
           text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                   onSearch(null);
               }
           });
           text.setThreshold(0);
           text.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(storedUserInputs.size()>0)
                text.showDropDown();
            // Returning false lets the field keep its normal touch handling, such as focus and
            // cursor placement.
            return false;
        }
    });
       }
    }   
    
    /**
     * Colours each row's separator with the brand highlight colour, or black when there is no
     * branding.
     */
    class MyArrayAdapter<T> extends ArrayAdapter<T> {

        
        public MyArrayAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

        }
        public MyArrayAdapter(HomeActivity activity, int resource,
                int textViewResourceId, List<T> storedUserInputs) {
            super(activity,resource,textViewResourceId,storedUserInputs);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
             View v =  super.getView(position, convertView, parent);
             BrandingInfo brinfo = _brandConfig != null ? _brandConfig.getBrinfoXmlObject() : null;
             String colorStr = brinfo != null ?  brinfo.getHighlightedColor() : "#000000";
             // parseColor throws IllegalArgumentException on a string it cannot parse.
             int color = Color.parseColor(colorStr);
             View seperator = v!=null ? v.findViewById(R.id.lineSeperator) : null;
             if(seperator != null){
                 seperator.setBackgroundColor(color);
                 
             }
             return v;
        }
        
            }
    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so the activity stops receiving location updates while paused.
        gpsManager.stopListening();
        gpsManager.setGPSCallback(null);

    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }   

    
        
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		// Clears the static submenu and the observer registration so neither outlives this screen.
		curMenu = null;
		BrandingObserver.getInstance().deleteObserver(HomeActivity.this);
		// The AQuery cache is cleared only when this is the root of the task.
		if (isTaskRoot()) {
			AQUtility.cleanCacheAsync(this);
		}
	}

	@Override
	public void onRestart() {
	    super.onRestart();
        // Re-reads branding when returning from the background.
        _brandConfig = SearchProvider.getHomeBrand();
	}
	/**
	 * Builds the screen's own UI. It is called from onCreate and onResume when the main menu is
	 * marked virgin.
	 */
	protected abstract void continueBuildingUI();

	/**
	 * Pairs a share option label with its drawable id for the share list adapter.
	 */
	class Holder{
        String title;
        int imageId;
        public String getTitle() {
            return title;
        }
        public int getImageId() {
            return imageId;
        }
        public Holder(String title, int imageId) {
            super();
            this.title = title;
            this.imageId = imageId;
        }
        
        
    }

    // Opens the developer access dialog on every tenth touch of the header bar.
    class DevHack implements View.OnTouchListener {
        boolean leftcorner,rightcorner,bottomcorner,topcorner;
        /**
         * Counts only presses on this activity's header and is never reset, so the dialog opens
         * again on the 20th, 30th and so on.
         */
        int downtimes = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN counts, so a press-and-drag adds one.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downtimes++;
                if( downtimes%10 == 0){ 
                     showDebugScreen();
                }                
            }
            // Returning false leaves the touch unconsumed, so the header's own handling still
            // runs.
            return false;
        }
    }
}
