/*
 * Provides the shared behaviour of the search-result screens. onCreate takes the results and the
 * current position from static fields of CombinedResultScreen. If those are gone, it reads them
 * from intent extras and DataDictionary instead, and it calls the subclass's continueBuildingUI
 * only when results were found. Toolbar buttons and options-menu items lead to the same handlers
 * for contact, refine, sort, share and save. Share and sort open a bottom sheet built from Holder
 * title/icon pairs, and the chosen row is dispatched by its title. Network work runs in
 * SearchRunnable subclasses, whose doSearch fills fields that doneLoading then reads to launch
 * SMS, email or social posting.
 */
package com.lorranix.android.results;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;
import com.lorranix.android.xml.SortOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SearchResultsBase.
 * 
 */
public abstract class SearchResultsBase extends ResultsActivity implements ISearchResults
{
	/**
	 * Results being shown, read by every action handler. handleShare, onRefine and the sort click
	 * call methods on it directly, so they assume onCreate found results.
	 */
	protected PlaceResults results = null;

	protected SearchProvider searchprovider = null;

	/**
	 * Index of the focused place. It can be -1 after recreation from intent extras, and
	 * handleShare maps any negative value to 0.
	 */
	protected int currentPosition = 0;

	/**
	 * The -1 set in onCreate for missing static results never stays, because the same null check
	 * later reloads the value from the intent with a default of 0.
	 */
	protected int searchType = 0;

	/**
	 * Sort-option values that showSortDialog recognises; an option with any other value gets no
	 * row in the sort sheet.
	 */
	public static final String DISTANCE_ASCENDING = "DISTANCE_ASCENDING";
	public static final String PRICE_ASCENDING = "PRICE_ASCENDING";
	public static final String PRICE_DESCENDING = "PRICE_DESCENDING";

	/**
	 * Current view id, either LIST_VIEW_ID or MAP_VIEW_ID. It is passed as defaultView to the
	 * refine screen, and as the view argument when a sort or the special-error dialog reruns the
	 * search.
	 */
	protected int CURRENT_VIEW;

	public static final int LIST_VIEW_ID = 0;
	public static final int MAP_VIEW_ID = 2;

	/**
	 * Page size used when a search is rerun. onCreate replaces it with the results_per_page string
	 * resource, or with 10 if that value does not parse.
	 */
	protected int RESULT_SIZE = 10;

	/**
	 * Screen name given as the first argument of most analytics events here; this class never
	 * assigns it.
	 */
	protected String FLURRY_LOG_TAG;

	protected BrandingInformation brandConfig;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All setup is skipped when ProjectUtil reports the app as killed, which leaves results
		// null and continueBuildingUI uncalled.
		if (!ProjectUtil.isAppKilled(this))
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			currentPosition = CombinedResultScreen.currentLocationIndex;
			this.results = CombinedResultScreen.searchResults;

			if (results != null)
			{
				this.searchType = results.getSearchType();
			}
			else
			{
				this.searchType = -1;
			}

			// Falls back to the context-taking getInstance when the no-argument form returns null.
			this.searchprovider = SearchProvider.getInstance();

			if (this.searchprovider == null)
			{
				this.searchprovider = SearchProvider.getInstance(getApplicationContext());
			}

			// For example, a resource value of "25" gives RESULT_SIZE 25, while "twenty" throws
			// and leaves 10.
			String resultsPerPageStr = getString(R.string.results_per_page);
			try
			{
				this.RESULT_SIZE = Integer.parseInt(resultsPerPageStr);
			}
			catch (NumberFormatException e)
			{
				this.RESULT_SIZE = 10;
			}

			// Defending itself from SIGKILL
			if (results == null)
			{
				// Static state from CombinedResultScreen is gone after the process is recreated,
				// so the position ("searchpos"), search type ("searchtype") and results come back
				// from intent extras and DataDictionary under the "chacheParam" key. Position
				// defaults to -1 and search type to 0.
				currentPosition = getIntent().getIntExtra("searchpos", -1);
				searchType = getIntent().getIntExtra("searchtype", 0);
				String key = getIntent().getStringExtra("chacheParam");
				results = (PlaceResults) DataDictionary.getInstance().getData(key);
			}

			// Results from either source let the subclass build its screen; with none,
			// continueBuildingUI is not called.
			if (results != null)
			{
				continueBuildingUI();
			}
		}
	}

	/**
	 * Called at most once, from onCreate, after results, searchType, currentPosition and
	 * RESULT_SIZE are set. Implementations can rely on results being non-null.
	 */
	protected abstract void continueBuildingUI();

	/**
	 * Styles the HeaderBar from the results' branding: a back arrow that contrasts with the header
	 * colour, the header background, and the brand image, which opens the contact dialog when
	 * tapped. Does nothing if the layout has no HeaderBar or there is no branding.
	 */
	protected void addHeaderBar()
	{
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
		if (hdr != null)
		{
			// brandConfig is set only here, on a layout with a HeaderBar.
			this.brandConfig = results != null ? results.getBrand() : null;

			if (brandConfig != null)
			{
				View v = findViewById(R.id.headerBackAction);
				if (v != null && v instanceof ImageView)
				{
					// A dark header colour gets header_back and a light one gets header_back_dark,
					// so the arrow stays visible against the header.
					if(ProjectUtil.isDarkColor(brandConfig.getHeaderColor()))
					{
						((ImageView) v).setImageResource(R.drawable.header_back);
					}
					else
					{
						((ImageView) v).setImageResource(R.drawable.header_back_dark);
					}
				}

				hdr.setBackgroundColor(brandConfig.getHeaderColor());
				// get the image
				String headerUrl = brandConfig.getHeaderImageUrl();
				if (headerUrl != null && headerUrl.length() > 0)
				{
					AQuery headerDownload = new AQuery(hdr);
					// The image is scaled to 80% of device width (864 px on a 1080 px screen),
					// with login_header as the fallback. The two booleans are AQuery's
					// memory-cache and file-cache flags.
					headerDownload.id(R.id.headerImage).image(headerUrl, true, false, (int) (ProjectUtil.DEVICE_WIDTH * .8), R.drawable.login_header);
					headerDownload.id(R.id.headerImage).clicked(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							handleCall(currentPosition);

						}
					});
				}
			}
		}
	}

	/**
	 * Adds items only while no SearchRunnable server call is active; returning false then shows no
	 * menu. The item ids match handleOptionsItemSelection: 0 contact, 1 refine, 2 sort, 4 save, 3
	 * share. The order argument puts save before share.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{

		boolean rc = false;

		if (!SearchRunnable.isServerCallActive)
		{
			menu.add(Menu.NONE, 0, 1, "").setIcon(ProjectUtil.resizeImage(this.getApplicationContext(),R.drawable.btn_contact_off, 70, 70));

			menu.add(Menu.NONE, 1, 2, "").setIcon(ProjectUtil.resizeImage(this.getApplicationContext(),R.drawable.btn_refine_off, 70, 70));

			menu.add(Menu.NONE, 2, 3, "").setIcon(ProjectUtil.resizeImage(this.getApplicationContext(),R.drawable.btn_sort_off, 70, 70));

			menu.add(Menu.NONE, 4, 4, "").setIcon(ProjectUtil.resizeImage(this.getApplicationContext(),R.drawable.btn_save_off, 70, 70));

			menu.add(Menu.NONE, 3, 5, "").setIcon(ProjectUtil.resizeImage(this.getApplicationContext(),R.drawable.btn_share_off, 70, 70));

			rc = true;
		}

		return rc;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return handleOptionsItemSelection(item.getItemId());
	}

	/**
	 * Maps a menu id to its action and returns false for unknown ids, so the framework can go on
	 * handling them.
	 */
	protected boolean handleOptionsItemSelection(int item)
	{
		boolean ret = true;

		switch (item)
		{
			case 0:
				handleCall(currentPosition);
			break;

			case 1:
				onRefine();
			break;

			case 2:
				showSortDialog();
			break;

			case 3:
				handleShare(currentPosition);
			break;

			case 4:
				onSave();
			break;

			default:
				ret = false;
		}

		return ret;
	}

	/**
	 * Routes toolbar button clicks to the same handlers the menu uses; any other view id is
	 * ignored.
	 */
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.callButton)
		{
			handleCall(currentPosition);
		}
		else if (id == R.id.sortButton)
		{
			showSortDialog();
		}
		else if (id == R.id.refineButton)
		{
			onRefine();
		}
		else if (id == R.id.shareButton)
		{
			handleShare(currentPosition);
		}
		else if (id == R.id.saveButton)
		{
			onSave();
		}
	}

	/**
	 * Shares the place at pos. If the place still needs data, forwardFill runs in the background
	 * with a progress message and sharing starts in doneLoading; otherwise the dialog opens at
	 * once. A null place shares nothing.
	 */
	public void handleShare(int pos)
	{
		CrashReporter.logCrashLyticsLog("Share results");
		// For example, a currentPosition of -1 from recreated extras shares place 0.
		pos = pos > -1 ? pos : 0;
		final AbstractPlace ap = results.getPlace(pos);
		if (ap != null)
		{
			if (ap.needsData())
			{
				SearchRunnable sr = new SearchRunnable(this, 1, "Fetching Property information...")
				{
					@Override
					protected void doSearch()
					{
						ap.forwardFill();
					}

					@Override
					protected void doneLoading()
					{
						shareProperty(ap);
					}

				};
				
				sr.go();
			}
			else
			{
				shareProperty(ap);
			}
		}

	}

	/**
	 * A Location is shared through its first contained place, cast to Property. Any other type, or
	 * null, opens no dialog.
	 */
	public void shareProperty(AbstractPlace currentDisplayProperty)
	{
		Property shareProperty = null;
		if (currentDisplayProperty instanceof Property)
		{
			shareProperty = (Property) currentDisplayProperty;
		}
		else if (currentDisplayProperty instanceof Location)
		{
			shareProperty = (Property) currentDisplayProperty.getPlace(0);
		}

		if (shareProperty != null)
		{
			FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Share");
			displaySendInfoDialog(this, shareProperty.getBrand(), shareProperty);
		}
	}

	/**
	 * Fetches the share text with type "T" during the background step and posts it in doneLoading.
	 * Nothing is posted if the response or its message is null.
	 */
	private void postToTwitter(final Property p)
	{
		CrashReporter.logCrashLyticsLog("Share Property:" + p.getAddress() + " on Twitter");
		SearchRunnable shareTweet = new SearchRunnable(this, 1, "Retrieving information...")
		{
			String text = null;

			@Override
			protected void doSearch()
			{
				Response res = searchprovider.getSMSSharingData(p.getPropertyId(), "T");
				text = (res != null) ? res.getMessage() : null;
			}

			@Override
			protected void doneLoading()
			{
				if (text != null)
				{
					ProjectUtil.postToTwitter(SearchResultsBase.this, text);

				}
			}
		};
		shareTweet.go();
	}

	/**
	 * Uses the email sharing data with type "F"; the Share's message and URL are posted only when
	 * the response held a Share.
	 */
	private void postToFaceBook(final Property p)
	{
		CrashReporter.logCrashLyticsLog("Share Property:" + p.getAddress() + " on Facebook");
		SearchRunnable shareFacebook = new SearchRunnable(this, 1, "Retrieving information...")
		{
			Share s = null;

			@Override
			protected void doSearch()
			{
				Response res = searchprovider.getEmailSharingData(p.getPropertyId(), "F");
				s = (res != null) ? res.getShare() : null;
			}

			@Override
			protected void doneLoading()
			{
				if (s != null)
				{
					ProjectUtil.postToFacebook(SearchResultsBase.this, s.getMessage(), s.getUrl());

				}
			}
		};
		shareFacebook.go();
	}

	/**
	 * Starts an ACTION_VIEW intent for the encoded URL on the UI thread, so it can be called from
	 * background work.
	 */
	private void openBrowser(final String url)
	{

		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(ProjectUtil.encode(url)));
				startActivity(browser);

			}
		});
	}

	/**
	 * Builds the share bottom sheet. Rows are added as Text (only if the device can place calls),
	 * then Email, then the two social rows unless the application is RECENTLY_SOLD. For example, a
	 * device that cannot call, in another application, gets Email, Facebook and Twitter, so item 0
	 * is Email. bname only adds extra analytics events and may be null.
	 */
	public void displaySendInfoDialog(Activity activity, BrandingInformation brandInfo, final Property p)
	{
		List<Holder> items = new ArrayList<Holder>();
		final String bname = brandInfo != null ? brandInfo.getBrandName() : null;
		boolean callFlag = ProjectUtil.isCallAvailable(this.getApplicationContext());
		
		if (callFlag)
		{
			items.add(new Holder("Text", R.drawable.text_broker_v2));
		}

		items.add(new Holder("Email", R.drawable.email_broker_v2));

		if (!"RECENTLY_SOLD".equalsIgnoreCase(searchprovider.getApplication()))
		{
			items.add(new Holder("Facebook", R.drawable.popup_facebook));
			items.add(new Holder("Twitter", R.drawable.popup_twitter));
		}

		View contactPopupView = View.inflate(this, R.layout.contact_title_view_v2, null);

		TextView titleMessage = (TextView) contactPopupView.findViewById(R.id.titleMessage);
		titleMessage.setText("Share Search");

		BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
		ListView options = (ListView) contactPopupView.findViewById(R.id.contactOptions);

		// Each row takes its title and icon from its Holder and indents the icon by a third of
		// device width, for example 360 px on a 1080 px screen.
		ArrayAdapter<Holder> adapter = new ArrayAdapter<Holder>(this, R.layout.simple_image_text_item, R.id.textView1, items)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				Holder h = items.get(position);
				TextView tv = ((TextView) v.findViewById(R.id.textView1));
				ImageView iv = ((ImageView) v.findViewById(R.id.imageView1));
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setText(h.getTitle());
				iv.setImageResource(h.getImageId());

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
				lp.setMargins(ProjectUtil.DEVICE_WIDTH / 3, 0, 0, 0);

				return v;
			}
		};

		options.setAdapter(adapter);
		options.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item, long id)
			{
				// The sheet closes before the action starts. The chosen row's title selects the
				// action, so these strings must match the titles added above.
				bottomSheetDialog.cancel();
				final String label = items.get(item).getTitle();
				if ("Text".equals(label))
				{
					FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Share", "Text Message");
					FlurryLogger.logFlurryEvent("01-Share by Screen", "Text", FLURRY_LOG_TAG);
					if(bname!=null)
					{
						FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps","Text",bname);
					}
					
					doSms(p);
				}
				else if ("Email".equals(label))
				{
					FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Share", "Email");
					FlurryLogger.logFlurryEvent("01-Share by Screen", "Email", FLURRY_LOG_TAG);
					if(bname!=null)
					{
						FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps","Email",bname);
					}
					doEmail(p);
				}
				else if ("Facebook".equals(label))
				{
					
					FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Share", "Facebook");
					FlurryLogger.logFlurryEvent("01-Share by Screen", "Facebook", FLURRY_LOG_TAG);
					if(bname!=null)
					{
						FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps","Facebook",bname);
					}					
					postToFaceBook(p);
				}
				else if ("Twitter".equals(label))
				{
					
					FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Share", "Twitter");
					FlurryLogger.logFlurryEvent("01-Share by Screen", "Twitter", FLURRY_LOG_TAG);
					if(bname!=null)
					{
						FlurryLogger.logFlurryEvent("01 - Share Summary Linked/Brand Apps","Twitter",bname);
					}
					
					postToTwitter(p);
				}
			}
		});
		contactPopupView.findViewById(R.id.cancelContact).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bottomSheetDialog.cancel();

			}
		});

		bottomSheetDialog.setContentView(contactPopupView);
		// The behaviour is looked up on the sheet's container, which becomes the popup's parent
		// only after setContentView. The large peek height lets the sheet open as far as its
		// content allows.
		BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contactPopupView.getParent());
		mBehavior.setPeekHeight(2000);
		bottomSheetDialog.show();
	}

	/**
	 * Fetches a prepared friend email for the property, then offers email clients an ACTION_SEND
	 * with its recipients, body and subject. If nothing came back, the chooser still opens without
	 * those extras.
	 */
	protected void doEmail(final Property p)
	{
		CrashReporter.logCrashLyticsLog("Share Property:" + p.getAddress() + " via Email");

		SearchRunnable doemail = new SearchRunnable(this, 1, "Retrieving information...")
		{
			private Email frndEmail = null;
			@Override
			protected void doSearch()
			{
				Response res = searchprovider.getFriendEmailListing(p.getPropertyId());
				if (res != null)
				{
					frndEmail = res.getEmail();
				}
			}

			@Override
			protected void doneLoading()
			{
				Intent msg = new Intent(Intent.ACTION_SEND);

				msg.setType("application/octet-stream");
				if (frndEmail != null)
				{
					msg.putExtra(Intent.EXTRA_EMAIL, frndEmail.getTo());
					msg.putExtra(Intent.EXTRA_TEXT, frndEmail.getBody());
					msg.putExtra(Intent.EXTRA_SUBJECT, frndEmail.getSubject());
				}
				ProjectUtil.showEmailClientOptions(SearchResultsBase.this, msg, false);

			}

		};
		doemail.go();
	}

	/**
	 * Fetches the message text for the property, passing the device's phone number, and hands
	 * whatever getSmsMsg returned to sendSMS in doneLoading.
	 */
	@SuppressWarnings("deprecation")
	void doSms(final Property p)
	{
		CrashReporter.logCrashLyticsLog("Share Property:" + p.getAddress() + " via Text");
		SearchRunnable dosms = new SearchRunnable(this, 1, "Retrieving information...")
		{
			private String textMsg = "";
			@Override
			protected void doSearch()
			{
				textMsg = searchprovider.getSmsMsg(p.getPropertyId(), ProjectUtil.getDevicePhoneNumber(SearchResultsBase.this));

			}

			@Override
			protected void doneLoading()
			{
				ProjectUtil.sendSMS(SearchResultsBase.this, textMsg);
			}

		};
		dosms.go();

	}

	/**
	 * Sends the user to ProAuthenticate instead of saving when saving favourites is secured for
	 * this login and the session id is not the secure-login one. Otherwise it saves the search.
	 */
	protected void onSave()
	{
		CrashReporter.logCrashLyticsLog("Save Search");
		boolean saveFavSecured = ProjectUtil.isSaveFavSecured(SearchProvider.getInstance().getLoginServerResp());
		
		// The comparison ignores case.
		if(!DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID) && saveFavSecured)
		{
			FlurryLogger.logFlurryEvent("01- Login to User Account", "Where Used","Save- Search Results");
			ProjectUtil.sendIntentWithFilters(SearchResultsBase.this, "ProAuthenticate",
					null, false);
		}
		else
		{
			FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Save");
			FlurryLogger.logFlurryEvent("01-Saved Favorites by Screen", "Save Search", "Search Results List");
			
			BrandingInformation brand = results != null ? results.getBrand() : null;
			String brName = brand != null ? brand.getBrandName() : null;
			if(brName!=null)
			{
				FlurryLogger.logFlurryEvent("01-Saved Favorites by Summary","Saved Search",brName);
			}
			// Stores the results under "searchresults" and passes that key as chacheParam,
			// together with searchpos. These are the same extra names onCreate reads when it
			// rebuilds after the process is recreated.
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("searchpos", currentPosition);
			extras.put("brandCode", brand != null ? brand.getBrandCode() : null);
			extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(SearchResultsBase.this, "SaveSearch",
					extras, false);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	/**
	 * Opens AdvancedSearch with FLAG_ACTIVITY_CLEAR_TOP, passing the current view and search type.
	 * The intent categories are the package name and the ADVANCED_SEARCH_SCREEN_TEMPLATE config
	 * value, which defaults to "0".
	 */
	protected void onRefine()
	{
		FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Refine");
		CrashReporter.logCrashLyticsLog("Refining results");
		Set<Integer> flags = new HashSet<Integer>();
		flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("defaultView", this.CURRENT_VIEW);
		params.put("searchType", results.getSearchType());

		List<String> categoryList = new ArrayList<String>();
		categoryList.add(this.getPackageName());
		String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
		if (value == null)
		{
			value = "0";
		}
		categoryList.add(value);
		ProjectUtil.sendIntentWithFiltersAndCategory(SearchResultsBase.this, "AdvancedSearch", params, flags, categoryList, false);
	}

	/**
	 * Lists the provider's sort options, keeping only those whose value matches one of the three
	 * constants and giving each its icon. The row title is the map key, so row order follows the
	 * key set's iteration order.
	 */
	public void showSortDialog()
	{
		CrashReporter.logCrashLyticsLog("Sorting results");
		Map<String, SortOption> sortOptionsMap = searchprovider.getSortOptions();

		// Prepare the sort options for the dialog box
		Set<String> sortOptions = sortOptionsMap.keySet();

		final List<Holder> items = new ArrayList<Holder>(sortOptions.size());
		
		for (String sortOption : sortOptions)
		{
			SortOption so = sortOptionsMap.get(sortOption);

			if (DISTANCE_ASCENDING.equalsIgnoreCase(so.getValue()))
			{
				items.add(new Holder(sortOption, R.drawable.popup_distance_asc));
			}
			else if (PRICE_ASCENDING.equalsIgnoreCase(so.getValue()))
			{
				items.add(new Holder(sortOption, R.drawable.popup_price_asc));
			}
			else if (PRICE_DESCENDING.equalsIgnoreCase(so.getValue()))
			{
				items.add(new Holder(sortOption, R.drawable.popup_price_desc));
			}
		}

		View contactPopupView = View.inflate(this, R.layout.contact_title_view_v2, null);

		final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);

		TextView titleMessage = (TextView) contactPopupView.findViewById(R.id.titleMessage);
		titleMessage.setText("Sort by");

		ListView options = (ListView) contactPopupView.findViewById(R.id.contactOptions);

		ArrayAdapter<Holder> adapter = new ArrayAdapter<Holder>(this, R.layout.simple_image_text_item, R.id.textView1, items)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				Holder h = items.get(position);

				TextView tv = ((TextView) v.findViewById(R.id.textView1));
				ImageView iv = ((ImageView) v.findViewById(R.id.imageView1));

				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setText(h.getTitle());
				iv.setImageResource(h.getImageId());
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
				lp.setMargins(ProjectUtil.DEVICE_WIDTH/4, 0, 0, 0);
				
				return v;
			}
		};

		options.setAdapter(adapter);

		options.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int item, long id)
			{
				bottomSheetDialog.cancel();
				if ((item >= 0) && (item <= items.size()))
				{
					// Stores the chosen key as the sort option, then reruns the search with the
					// same search type, view and page size.
					searchprovider.setSortOption(items.get(item).getTitle());
					FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected",  "Sort");
					FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Sort",  items.get(item).getTitle());
					CrashReporter.logCrashLyticsLog("Selected Sort:" + items.get(item).getTitle());
					ProjectUtil.callSearchResults(SearchResultsBase.this, results.getSearchType(), CURRENT_VIEW, RESULT_SIZE);
				}
			}
		});

		contactPopupView.findViewById(R.id.cancelContact).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				bottomSheetDialog.cancel();
				
			}
		});

		bottomSheetDialog.setContentView(contactPopupView);
		BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contactPopupView.getParent());
		mBehavior.setPeekHeight(2000);
		bottomSheetDialog.show();
		
	}

	/**
	 * Opens the contact dialog for the results' brand with the tag "SR"; does nothing when results
	 * are null.
	 */
	protected void handleCall(int currentPosition)
	{
		CrashReporter.logCrashLyticsLog("Contact Realtor");
		FlurryLogger.logFlurryEvent(FLURRY_LOG_TAG, "Selected", "Contact");
		if (this.results != null)
		{
			BrandingInformation br = this.results.getBrand();
			ProjectUtil.displayContactDialog(this, br, null,"SR");
		}
	}

	/**
	 * Returns true after showing an error dialog, and false only when results exist, carry no
	 * error and are not empty. A stored server message longer than one character takes priority:
	 * one particular status code gets the Yes/No dialog below, and any other gets a plain alert.
	 * For example, null results with no stored message show general_search_error, and valid but
	 * empty results show no_results_error.
	 */
	protected boolean checkErrorConditions()
	{
		boolean ret = true;
		String errmsg = DataProvider.getLastError();
		String statusCode = DataProvider.getLastStatusCode();
		if (((results == null) || (results.isError())) && (errmsg != null) && (errmsg.length() > 1))
		{
			if ("01006".equals(statusCode))
			{
				doAlertDialogSplMsg(errmsg, true);
			}
			else
			{
				ProjectUtil.doAlertDialog(errmsg, this, true);
			}
		}
		else if ((results == null) || (results.isError()))
		{
			ProjectUtil.doAlertDialog(getString(R.string.general_search_error), this, true);
		}
		else if (results.isEmpty())
		{
			ProjectUtil.doAlertDialog(getString(R.string.no_results_error), this, true);
		}
		else
		{
			ret = false;
		}

		return ret;
	}

	/**
	 * Shows an error dialog that cannot be dismissed by tapping outside it. Yes reruns the search
	 * with search type 9 in the current view and page size, and No finishes the activity. Each
	 * acts only when goBack is true; otherwise both buttons just close the dialog.
	 */
	protected void doAlertDialogSplMsg(String msg, final boolean goBack)
	{
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (goBack)
				{

					ProjectUtil.callSearchResults(SearchResultsBase.this, 9, CURRENT_VIEW, RESULT_SIZE);
				}
			}
		};

		DialogInterface.OnClickListener nokListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (goBack)
				{
					finish();
				}
			}
		};

		AlertDialog.Builder winAlert = (new AlertDialog.Builder(this)).setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle(getString(R.string.error_title));
		winAlert.setMessage(msg);
		winAlert.setNeutralButton("Yes", okListener);
		winAlert.setNegativeButton("No", nokListener);

		winAlert.create().show();
	}

	/**
	 * Runs the menu-hint toast once the subclass reports that its screen is done.
	 */
	public void onScreenDone()
	{
		showToast();
	}

	protected void showToast()
	{
		// The hint appears only while the stored login count is below RESULTS_TOAST_CUTOFF, so
		// experienced users stop seeing it.
		if (RatingAppUtil.getLoginCount(this) < ProjectUtil.RESULTS_TOAST_CUTOFF)
		{
			String txt = getResources().getString(R.string.menu_prompt);
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(this, txt, duration);
			toast.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the last cached server-action URL in the saved state under SEARCH_URL.
		outState.putString("SEARCH_URL", ServerCache.getCachedURL("lastServerAction"));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.i("Restore", "onRestoreInstanceState: " + toString());
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Opens an analytics session on each start; onStop ends it, so sessions track the visible
		// lifetime.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// FLURRY_MILLIS is 30 minutes.
		FlurryAgent.setContinueSessionMillis(ProjectUtil.FLURRY_MILLIS);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Title/icon pair for one bottom-sheet row. The title is both the shown text and the value
	 * that click handlers compare or pass to setSortOption.
	 */
	class Holder
	{
		String title;
		int imageId;
		public String getTitle()
		{
			return title;
		}
		public int getImageId()
		{
			return imageId;
		}
		
		public Holder(String title,int imageId)
		{
			this.title=title;
			this.imageId=imageId;			
		}		
	}
	
}
