/*
 * Lets the user save one listing as a favorite, either a property or one unit inside a location,
 * and optionally subscribe to alerts about it. onCreate picks the place from the inherited
 * results, and the first onResume fills the screen from that place. applyNotificationDefaults sets
 * the alert widgets from app configuration flags. saveAsFavorite either posts a JSON subscription
 * to the API service when NOTIFICATIONS_ENABLED is true, or saves through a background
 * SearchRunnable. onCheckboxClicked keeps at least one alert trigger checked and recolors the
 * trigger boxes after every click.
 */
package com.lorranix.android.fav;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.ListingId;

import java.util.Collections;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the superclass fields results, propertyIndex, unitIndex, saveNameStr, widgetBackground and
 * widgetTextColor, and overrides its hooks for defaults, colors, saving and checkbox clicks.
 */
public class SavePropertyActivity extends SaveFavoriteActivity {
	private static final String TAG = SavePropertyActivity.class.getName();

	/**
	 * The listing being saved. It stays null when results is null, or when both indexes are
	 * negative; saveAsFavorite dereferences it and casts it to Property.
	 */
	protected AbstractPlace place;
	/**
	 * Set on the first onResume so that fillPropertyData runs once per instance.
	 */
	private boolean filled;

	public SavePropertyActivity() {
		super(R.layout.save_property_screen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If ProjectUtil.isAppKilled reports true, returns before a place is picked and before
		// onCreateDone is called.
		if (ProjectUtil.isAppKilled(this))
			return;
		// pick the property (or the unit of a location) to be saved
		if (results != null) {
			// With a unit index, the place at propertyIndex is replaced by its unit only when it
			// is a Location. Example: propertyIndex 2 holding a Location, unitIndex 0 gives that
			// location's first unit. A non-Location at index 2 is kept as is.
			if (unitIndex >= 0) {
				place = results.getPlace(propertyIndex);
				if (place instanceof Location) {
					place = place.getPlace(unitIndex);
				}
			} else {
				// Without a unit index, a negative propertyIndex leaves place null.
				if (propertyIndex >= 0)
					place = results.getPlace(propertyIndex);
			}
		}

		onCreateDone();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first resume, not in onCreate, so the fields show the place a subclass picks
		// after onCreate; later resumes keep what the user typed and chose.
		if (!filled) {
			filled = true;
			fillPropertyData();
		}
	}

	@Override
	protected void applyNotificationDefaults() {
		ToggleButton notificationConfig = (ToggleButton) findViewById(R.id.notification_on_off);
		// Every flag here is compared with "true" ignoring case. A missing or any other config
		// value (including null, since "true".equalsIgnoreCase(null) is false) means unchecked or
		// hidden.
		notificationConfig.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATIONS_DEFAULT_PROPERTY")));

		CheckBox instantCheckBox = (CheckBox) findViewById(R.id.instantCheckBox);
		CheckBox dailyCheckBox = (CheckBox) findViewById(R.id.dailyCheckBox);
		CheckBox weeklyCheckBox = (CheckBox) findViewById(R.id.weeklyCheckBox);

		// Frequency and delivery options not allowed by config are removed from the layout with
		// GONE.
		instantCheckBox
				.setVisibility(("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_FREQUENCY_INSTANT_PROPERTY"))) ? View.VISIBLE
						: View.GONE);

		dailyCheckBox
				.setVisibility(("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_FREQUENCY_DAILY_PROPERTY"))) ? View.VISIBLE
						: View.GONE);

		weeklyCheckBox
				.setVisibility(("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_FREQUENCY_WEEKLY_PROPERTY"))) ? View.VISIBLE
						: View.GONE);

		// Checked states are set even on hidden boxes, and saveAsFavorite reads all boxes
		// regardless of visibility. A hidden box that defaults to checked is therefore sent as
		// true.
		instantCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_FREQUENCY_INSTANT_PROPERTY")));
		dailyCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_FREQUENCY_DAILY_PROPERTY")));
		weeklyCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_FREQUENCY_WEEKLY_PROPERTY")));

		CheckBox emailCheckBox = (CheckBox) findViewById(R.id.emailCheckBox);
		CheckBox pushCheckBox = (CheckBox) findViewById(R.id.pushCheckBox);
		CheckBox textCheckBox = (CheckBox) findViewById(R.id.textCheckBox);

		emailCheckBox
				.setVisibility(("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_DELIVERY_EMAIL_PROPERTY"))) ? View.VISIBLE
						: View.GONE);

		pushCheckBox
				.setVisibility(("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_DELIVERY_PUSH_PROPERTY"))) ? View.VISIBLE
						: View.GONE);

		textCheckBox
				.setVisibility(("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_DELIVERY_TEXT_PROPERTY"))) ? View.VISIBLE
						: View.GONE);

		emailCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_DELIVERY_EMAIL_PROPERTY")));
		pushCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_DELIVERY_PUSH_PROPERTY")));
		textCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_DELIVERY_TEXT_PROPERTY")));

		CheckBox priceChangeCheckBox = (CheckBox) findViewById(R.id.priceChangeCheckBox);
		CheckBox openHouseCheckBox = (CheckBox) findViewById(R.id.openHouseCheckBox);
		CheckBox offMarketCheckBox = (CheckBox) findViewById(R.id.offMarketCheckBox);

		// The three alert triggers have no visibility flag and stay shown; only their checked
		// state comes from config.
		priceChangeCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_ALERT_PRICE_PROPERTY")));
		openHouseCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_ALERT_OPENHOUSE_PROPERTY")));
		offMarketCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_ALERT_OFFMARKET_PROPERTY")));

		// Recolors only after the checked states are set, because the colors depend on them.
		applyScreenWidgetsColor();
	}

	@Override
	protected void applyScreenWidgetsColor() {
		CheckBox priceChangeCheckBox = (CheckBox) findViewById(R.id.priceChangeCheckBox);
		CheckBox openHouseCheckBox = (CheckBox) findViewById(R.id.openHouseCheckBox);
		CheckBox offMarketCheckBox = (CheckBox) findViewById(R.id.offMarketCheckBox);
		// A checked trigger uses widgetBackground with widgetTextColor; an unchecked one turns
		// gray with white text.
		priceChangeCheckBox.setBackgroundColor(priceChangeCheckBox.isChecked() ? widgetBackground : Color.GRAY);
		openHouseCheckBox.setBackgroundColor(openHouseCheckBox.isChecked() ? widgetBackground : Color.GRAY);
		offMarketCheckBox.setBackgroundColor(offMarketCheckBox.isChecked() ? widgetBackground : Color.GRAY);
		priceChangeCheckBox.setTextColor(priceChangeCheckBox.isChecked() ? widgetTextColor : Color.WHITE);
		openHouseCheckBox.setTextColor(openHouseCheckBox.isChecked() ? widgetTextColor : Color.WHITE);
		offMarketCheckBox.setTextColor(offMarketCheckBox.isChecked() ? widgetTextColor : Color.WHITE);

		super.applyScreenWidgetsColor();
	}

	/**
	 * Fills the listing fields first, then lets the superclass update the subscription widgets.
	 */
	protected void fillPropertyData() {
		applyData(place);
		updateNotificationSubscriptionUI();
	}

	/**
	 * Accepts a null listing. In that case only the save name is set, and the new-listing,
	 * open-house and price-percentage views are hidden. Views used without a null check must exist
	 * in the layout.
	 */
	protected void applyData(AbstractPlace listing) {
		TextView price = (TextView) findViewById(R.id.price);
		TextView pricePercentage = (TextView) findViewById(R.id.pricePercentage);
		View pricePercentageLayout = findViewById(R.id.pricePercentageLayout);

		TextView street = (TextView) findViewById(R.id.street);
		TextView cityState = (TextView) findViewById(R.id.cityState);
		TextView listingId = (TextView) findViewById(R.id.listingId);
		TextView homeSize = (TextView) findViewById(R.id.homeSize);
		TextView beds = (TextView) findViewById(R.id.beds);
		TextView baths = (TextView) findViewById(R.id.baths);
		TextView lotSize = (TextView) findViewById(R.id.lotSize);
		TextView saveName = (TextView) findViewById(R.id.saveName);

		View lotSizeLayout = findViewById(R.id.lotSizeLayout);

		String address = listing != null ? listing.getAddress() : null;

		if (address != null) {
			// Newlines become spaces so the address fits a one-line name, e.g. "12 Main
			// St\nSpringfield" becomes "12 Main St Springfield".
			address = address.replaceAll("\\n", " ");
		}

		if (saveName != null) {
			// A save name already held in saveNameStr takes precedence over the address.
			address = saveNameStr == null ? address : saveNameStr;
			saveName.setText(address);
		}

		TextView distance = (TextView) findViewById(R.id.distance);
		TextView propertyStatus = (TextView) findViewById(R.id.propertyStatus);
		View distanceLayout = findViewById(R.id.distanceLayout);
		View openHouseLayout = findViewById(R.id.openHouseLayout);
		TextView newListingText = (TextView) findViewById(R.id.newListingText);
		TextView listingProviderIndicator = (TextView) findViewById(R.id.listingProviderIndicator);
		View courtesyLayout = findViewById(R.id.courtesyLayout);
		TextView resultLister = (TextView) findViewById(R.id.ResultLister);
		ImageView resultBrLogo = (ImageView) findViewById(R.id.ResultBRLogo);

		// These views are hidden on every call; nothing in this class shows them again.
		newListingText.setVisibility(View.GONE);
		if (listingProviderIndicator != null) {
			listingProviderIndicator.setVisibility(View.GONE);
		}
		openHouseLayout.setVisibility(View.GONE);
		pricePercentageLayout.setVisibility(View.GONE);

		if (listing != null) {
			// Appends the parameters with "&" directly after the returned thumbnail URL. The width
			// is half the device width: a 1080 device width gives "&width=540&quality=0.5".
			String url = listing.getThumbnailUrl()
					+ "&width="
					+ (ProjectUtil.DEVICE_WIDTH / 2)
					+ "&quality=0.5";
			Log.i("Image Download", url);
			AQuery aq = new AQuery(this);
			// Shows the progress layout while loading, requests the image at the device width, and
			// falls back to no_photo.
			aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout)
					.image(url, true, false, ProjectUtil.DEVICE_WIDTH, R.drawable.no_photo);
			DisplayAttributes displayAttr = listing.getDisplayAttr();
			// Each display field is null when the listing has no display attributes, which makes
			// the views below hide or show "--".
			String priceStr = displayAttr != null ? displayAttr.getDisplayPrice() : null;
			String bedsStr = displayAttr != null ? displayAttr.getBeds() : null;
			String bathsStr = displayAttr != null ? displayAttr.getBaths() : null;
			String homeSizeStr = displayAttr != null ? displayAttr.getSqft() : null;
			String lotSizeStr = displayAttr != null ? displayAttr.getAcres() : null;
			String listingStatusStr = displayAttr != null ? displayAttr.getListingstatus() : null;
			ListingId listingIdObj = displayAttr != null ? displayAttr.getListingid() : null;
			String distStr = listing.getDistance();
			String streetStr = listing.getStreet();
			// The line is hidden when the city or the state is missing.
			String cityStateStr = listing.getCity() != null && listing.getState() != null
					? listing.getCity() + ", " + listing.getState() : null;
			// Builds label, value and a trailing space, e.g. label "MLS#" and value "123" give
			// "MLS# 123 ".
			String listingIdStr = listingIdObj != null ? listingIdObj.getLabel() + " " + listingIdObj.getValue() + " "
					: null;

			if (streetStr != null) {
				street.setText(streetStr);
				street.setVisibility(View.VISIBLE);
			} else {
				street.setVisibility(View.GONE);
			}
			if (cityStateStr != null) {
				cityState.setText(cityStateStr);
				cityState.setVisibility(View.VISIBLE);
			} else {
				cityState.setVisibility(View.GONE);
			}
			if (priceStr != null) {
				price.setText(priceStr);
				price.setVisibility(View.VISIBLE);
			} else {
				price.setVisibility(View.GONE);
			}
			if (listingIdStr != null) {
				listingId.setText(listingIdStr);
				listingId.setVisibility(View.VISIBLE);
			} else {
				// Without a listing id, a place with units shows their count instead, e.g. 4 gives
				// "4 Units"; with none, the line is hidden.
				int unitCount = (listing != null ? listing.getTotalPlaces() : 0);
				if (unitCount > 0) {
					listingId.setText(unitCount + " Units");
					listingId.setVisibility(View.VISIBLE);
				} else {
					listingId.setVisibility(View.GONE);
				}
			}
			// Beds, baths and home size keep their slot and show "--" when missing, unlike the
			// fields above, which are hidden.
			if (bedsStr != null) {
				beds.setText(bedsStr);
			} else {
				beds.setText("--");
			}
			if (bathsStr != null) {
				baths.setText(bathsStr);
			} else {
				baths.setText("--");
			}
			if (homeSizeStr != null) {
				homeSize.setText(homeSizeStr);
			} else {
				homeSize.setText("--");
			}
			if (lotSizeStr != null) {
				// The acreage gets an " ac" suffix, e.g. "0.25" shows as "0.25 ac".
				lotSize.setText(lotSizeStr + " ac");
				lotSizeLayout.setVisibility(View.VISIBLE);
			} else {
				lotSizeLayout.setVisibility(View.GONE);
			}
			if (listingStatusStr != null) {
				propertyStatus.setText(listingStatusStr);
				propertyStatus.setVisibility(View.VISIBLE);
			} else {
				propertyStatus.setVisibility(View.GONE);
			}
			// An empty distance string hides the distance row just as null does.
			if (distStr != null && distStr.length() > 0) {
				distance.setText(distStr);
				distanceLayout.setVisibility(View.VISIBLE);
			} else {
				distanceLayout.setVisibility(View.GONE);
			}
			courtesyLayout.setVisibility(View.GONE);
			ToggleButton notificationConfig = (ToggleButton) findViewById(R.id.notification_on_off);
			// Resets the toggle to the configured default; this runs only through the first-resume
			// fill, so later resumes keep the user's choice.
			notificationConfig.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
					.getValue("NOTIFICATIONS_DEFAULT_PROPERTY")));

			// The whole notification section follows NOTIFICATIONS_ENABLED, matching the branch
			// taken in saveAsFavorite.
			if (!"true".equalsIgnoreCase(ProjectUtil.APP_CONFIG.getValue("NOTIFICATIONS_ENABLED"))) {
				findViewById(R.id.notificationLayout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void saveAsFavorite() {
		TextView saveName = (TextView) findViewById(R.id.saveName);
		boolean notificationFLag = ((ToggleButton) findViewById(R.id.notification_on_off)).isChecked();
		boolean notificationsAllowed = "true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATIONS_ENABLED"));
		// Concatenating with "" always yields a string, so the length check is what rejects an
		// empty name and stops the save with an alert.
		final String txt = "" + saveName.getText();
		if (txt == null || txt.length() < 1) {
			ProjectUtil.doAlertDialog(getString(R.string.no_savename_error), this, false);
			return;
		}

		if (notificationsAllowed) {
			String guid = ProjectUtil.getGuid(this);
			boolean price = false;
			boolean openHouse = false;
			boolean offMarket = false;
			boolean instant = false;
			boolean daily = false;
			boolean weekly = false;
			boolean email = false;
			boolean push = false;
			boolean text = false;
			// With the toggle off, every flag stays false, so the request still subscribes but
			// with all frequencies and deliveries false and an empty method array.
			if (notificationFLag) {
				price = ((CheckBox) findViewById(R.id.priceChangeCheckBox)).isChecked();
				openHouse = ((CheckBox) findViewById(R.id.openHouseCheckBox)).isChecked();
				offMarket = ((CheckBox) findViewById(R.id.offMarketCheckBox)).isChecked();
				instant = ((CheckBox) findViewById(R.id.instantCheckBox)).isChecked();
				daily = ((CheckBox) findViewById(R.id.dailyCheckBox)).isChecked();
				weekly = ((CheckBox) findViewById(R.id.weeklyCheckBox)).isChecked();
				email = ((CheckBox) findViewById(R.id.emailCheckBox)).isChecked();
				push = ((CheckBox) findViewById(R.id.pushCheckBox)).isChecked();
				text = ((CheckBox) findViewById(R.id.textCheckBox)).isChecked();
			}

			JSONObject requestData = new JSONObject();
			try {
				// putOpt skips null values, so a null guid or application type is left out of the
				// body rather than sent as null.
				requestData.putOpt("application_snowflake", getString(R.string.app_id));
				requestData.putOpt("user_guid", guid);
				requestData.putOpt("frequency_instant", instant);
				requestData.putOpt("frequency_daily", daily);
				requestData.putOpt("frequency_weekly", weekly);
				requestData.putOpt("email", email);
				requestData.putOpt("push", push);
				requestData.putOpt("sms", text);
				requestData.putOpt("subscription_name", txt);

				JSONArray notificationMethods = new JSONArray();
				// Only checked triggers are listed, e.g. price and off-market give
				// ["price_change","off_market"].
				if (price)
					notificationMethods.put("price_change");
				if (openHouse)
					notificationMethods.put("open_house");
				if (offMarket)
					notificationMethods.put("off_market");

				requestData.put("notification_method", notificationMethods);
				// setting leadBrand from listing object.
				requestData.put("leadBrand", place.getBrand().getBrandCode());
				requestData.put("notification_type", "saved_property");
				requestData.put("subscribe_for_id", ((Property) place).getPropertyId());
				requestData.putOpt("applicationType", ((Property) place).getApplicationType());

				// The dialog cannot be dismissed by the user; AQuery shows it for the duration of
				// the request through progress(dialog).
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setInverseBackgroundForced(false);
				dialog.setCanceledOnTouchOutside(false);

				AQuery aq = new AQuery(this);
				String saveAndSubscribeForNotification = ProjectUtil.getAPIServiceURL(this) + "notification/subscription";
				Log.i("URL", saveAndSubscribeForNotification);
				Log.i("URL parameters", requestData.toString());

				// Every response, success or failure, goes to showSubscriptionResponse along with
				// its status.
				AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						showSubscriptionResponse(json, status);
					}
				};

				// Sends the app's API key and the TGT value stored in preferences as request
				// headers.
				callback.header(ProjectUtil.API_KEY_HEADER_PARAM, getString(R.string.sa_api_key));
				callback.header(ProjectUtil.TGT_HEADER_PARAM, ProjectUtil.readPrefStringParam(ProjectUtil.appContext, ProjectUtil.TGT));
				// POSTs the JSON text as an application/json entity, passed to AQuery under
				// POST_ENTITY.
				aq.progress(dialog).ajax(saveAndSubscribeForNotification, Collections.singletonMap(AQuery.POST_ENTITY, new StringEntity(requestData.toString(), ContentType.APPLICATION_JSON)), JSONObject.class, callback);

			} catch (JSONException jse) {
				// A JSON failure is only logged, so the user gets no dialog and no request is
				// sent.
				Log.i(TAG, " JSON Exception ", jse);
			}

		} else {
			// Runs the save off the UI thread through SearchRunnable: doSearch stores the server
			// message, and doneLoading shows it afterwards.
			SearchRunnable saveThread = new SearchRunnable(this, 1,
					"Saving as your favorite Property.", false) {
				String result = null;

				@Override
				protected void doSearch() {

					result = searchprovider.saveProperty(((Property) place).getPropertyId(), txt, brandCode);

				}

				@Override
				protected void doneLoading() {
					// A non-empty result counts as success and is shown as the alert text.
					// Otherwise the last DataProvider error is shown, or a fixed message when that
					// error is empty.
					if (result != null && result.length() > 0) {
						ProjectUtil.doAlertDialog(result, SavePropertyActivity.this, true);
					} else {
						String error = DataProvider.getLastError();
						error = (error != null && error.length() > 0) ? error
								: "There was some problem saving your favorite property, Please try again!.";
						ProjectUtil.doAlertDialog(error, SavePropertyActivity.this, false);
					}
				}
			};
			saveThread.go();
		}
	}

	@Override
	public void onCheckboxClicked(View checkBox) {

		// Check which checkbox was clicked
		int id = checkBox.getId();
		// Covers only the three alert triggers; all other boxes go to the superclass.
		if (id == R.id.priceChangeCheckBox || id == R.id.openHouseCheckBox || id == R.id.offMarketCheckBox) {

			boolean priceChangeSelected = ((CheckBox) findViewById(R.id.priceChangeCheckBox)).isChecked();
			boolean openHouseSelected = ((CheckBox) findViewById(R.id.openHouseCheckBox)).isChecked();
			boolean offMarketSelected = ((CheckBox) findViewById(R.id.offMarketCheckBox)).isChecked();

			// If the click cleared the last checked trigger, the clicked box is checked again.
			// Example: only price change is checked and the user unchecks it, so all three read
			// false and price change is re-checked.
			if (!priceChangeSelected && !openHouseSelected && !offMarketSelected) {
				ProjectUtil.doAlertDialog("You have to select at least one notification trigger.", this, false);
				((CheckBox) checkBox).setChecked(true);
			}

		} else {

			super.onCheckboxClicked(checkBox);

		}

		// Recolors after every click, including a reverted one, so colors match the final checked
		// states.
		applyScreenWidgetsColor();

	}

}
