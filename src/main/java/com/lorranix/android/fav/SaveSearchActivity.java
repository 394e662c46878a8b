/*
 * Lets the user save the current search under a name and, when notifications are enabled in the
 * app config, subscribe it to notifications. On the first resume it fills the name field from the
 * search summary, shows the filter text, and sets the notification toggle and panel from config
 * flags. applyNotificationDefaults decides which frequency and delivery checkboxes appear and
 * whether each starts checked. saveAsFavorite checks the name, then either posts a JSON
 * subscription to the API service through AQuery or runs a save through the search provider and
 * shows the reply in an alert. Config values count as on only when they equal "true" ignoring
 * case, so a missing (null) value counts as off.
 */
package com.lorranix.android.fav;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;

import java.util.Collections;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveSearchActivity extends SaveFavoriteActivity {

	private static final String TAG = SaveSearchActivity.class.getName();
	/**
	 * Makes fillSaveSearchData run once per activity instance; a recreated activity starts at
	 * false again and refills from the current results.
	 */
	private boolean filled;

	/**
	 * Constructor
	 * 
	 */
	public SaveSearchActivity() {
		super(R.layout.save_search_screen);
	}

	/**
	 * Set application activity state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreateDone is skipped when ProjectUtil.isAppKilled reports true for this activity.
		if (!ProjectUtil.isAppKilled(this)) {
			onCreateDone();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume fills the screen, so later resumes keep the name and the
		// notification toggle the user set.
		if (!filled) {
			filled = true;
			fillSaveSearchData();
		}
	}

	@Override
	protected void applyNotificationDefaults() {

		// A null config value makes the literal-first equalsIgnoreCase return false, so the toggle
		// starts off rather than throwing.
		ToggleButton notificationConfig = (ToggleButton) findViewById(R.id.notification_on_off);
		notificationConfig.setChecked("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATIONS_DEFAULT_SEARCH")));

		CheckBox instantCheckBox = (CheckBox) findViewById(R.id.instantCheckBox);
		CheckBox dailyCheckBox = (CheckBox) findViewById(R.id.dailyCheckBox);
		CheckBox weeklyCheckBox = (CheckBox) findViewById(R.id.weeklyCheckBox);

		// GONE removes a box from the layout, but its checked state is still set below, and
		// saveAsFavorite reads isChecked without looking at visibility, so a hidden box that is
		// checked by default is still sent.
		instantCheckBox.setVisibility("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_FREQUENCY_INSTANT_SEARCH"))?View.VISIBLE:View.GONE);
		dailyCheckBox.setVisibility("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_FREQUENCY_DAILY_SEARCH"))?View.VISIBLE:View.GONE);
		weeklyCheckBox.setVisibility("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_FREQUENCY_WEEKLY_SEARCH"))?View.VISIBLE:View.GONE);

		instantCheckBox
				.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_FREQUENCY_INSTANT_SEARCH")));
		dailyCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_FREQUENCY_DAILY_SEARCH")));
		weeklyCheckBox.setChecked("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_FREQUENCY_WEEKLY_SEARCH")));

		CheckBox emailCheckBox = (CheckBox) findViewById(R.id.emailCheckBox);
		CheckBox pushCheckBox = (CheckBox) findViewById(R.id.pushCheckBox);
		CheckBox textCheckBox = (CheckBox) findViewById(R.id.textCheckBox);

		emailCheckBox.setVisibility("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_DELIVERY_EMAIL_SEARCH"))?View.VISIBLE:View.GONE);
		pushCheckBox.setVisibility("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_DELIVERY_PUSH_SEARCH"))?View.VISIBLE:View.GONE);
		textCheckBox.setVisibility("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATION_ALLOW_DELIVERY_TEXT_SEARCH"))?View.VISIBLE:View.GONE);

		emailCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_DELIVERY_EMAIL_SEARCH")));
		pushCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_DELIVERY_PUSH_SEARCH")));
		textCheckBox.setChecked("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATION_DELIVERY_TEXT_SEARCH")));
		applyScreenWidgetsColor();
	}

	/**
	 * Saves the current search: subscribes it for notifications through the
	 * API service when notifications are enabled, otherwise delegates to the
	 * saveCurrentSearch method of the search provider
	 */
	@Override
	protected void saveAsFavorite() {

		TextView saveName = (TextView) findViewById(R.id.saveName);

		ToggleButton notificationConfig = (ToggleButton) findViewById(R.id.notification_on_off);
		boolean notificationFlag = notificationConfig.isChecked();
		boolean notificationsAllowed = "true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATIONS_ENABLED"));
		// Concatenating with "" always yields a String, so an empty field gives length 0 and is
		// caught by the check below.
		final String name = "" + saveName.getText();

		if (name == null || name.length() < 1) {
			ProjectUtil.doAlertDialog(getString(R.string.no_savename_error),
					this, false);
			return;
		}

		if (notificationsAllowed) {
			String userProfileId = ProjectUtil.getGuid(this);

			boolean instant = false;
			boolean daily = false;
			boolean weekly = false;

			boolean email = false;
			boolean push = false;
			boolean text = false;

			// With the toggle off, all six flags stay false and the subscription is still posted,
			// just with no frequency or delivery chosen.
			if (notificationFlag) {
				CheckBox instantCheckBox = (CheckBox) findViewById(R.id.instantCheckBox);
				instant = instantCheckBox.isChecked();
				CheckBox dailyCheckBox = (CheckBox) findViewById(R.id.dailyCheckBox);
				daily = dailyCheckBox.isChecked();
				CheckBox weeklyCheckBox = (CheckBox) findViewById(R.id.weeklyCheckBox);
				weekly = weeklyCheckBox.isChecked();
				CheckBox emailCheckBox = (CheckBox) findViewById(R.id.emailCheckBox);
				email = emailCheckBox.isChecked();
				CheckBox pushCheckBox = (CheckBox) findViewById(R.id.pushCheckBox);
				push = pushCheckBox.isChecked();
				CheckBox textCheckBox = (CheckBox) findViewById(R.id.textCheckBox);
				text = textCheckBox.isChecked();
			}
			JSONObject requestData = new JSONObject();
			try {
				requestData.putOpt("application_snowflake",
						getString(R.string.app_id));
				requestData.putOpt("user_guid", userProfileId);

				requestData.putOpt("frequency_instant", instant);
				requestData.putOpt("frequency_daily", daily);
				requestData.putOpt("frequency_weekly", weekly);

				requestData.putOpt("email", email);
				requestData.putOpt("push", push);
				requestData.putOpt("sms", text);

				// Each search parameter becomes a top-level key in the request, and keys put after
				// the loop (subscription_name, searchInfo, notification_type) replace any
				// parameter with the same name.
				Map<String, String> searchParameter = null;
				if (results != null) {
					searchParameter = results.getSearchParameters();
				}
				if (searchParameter != null && searchParameter.size() > 0) {
					for (Map.Entry<String, String> entry : searchParameter
							.entrySet()) {
						requestData.putOpt(entry.getKey(), entry.getValue());
					}
				}
				// org.json putOpt does nothing when the value is null, whereas put on the next
				// lines always stores its value.
				requestData.putOpt("subscription_name", name);
				requestData.putOpt("searchInfo", results != null ? results.getSearchInfo() : "");
				requestData.put("notification_type", "saved_search");
				
				// If the map has no applicationType entry, get returns null and putOpt leaves the
				// key as the loop set it, or absent.
				requestData.putOpt("applicationType", searchParameter != null ? searchParameter.get("applicationType") : null);
				// Not cancelable by back or an outside touch, so the dialog stays up until AQuery
				// finishes the request.
				ProgressDialog mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setInverseBackgroundForced(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				AQuery aq = new AQuery(this);
				String subscriptionUrl = ProjectUtil.getAPIServiceURL(this) + "notification/subscription";
				Log.i("URL", subscriptionUrl);
				Log.i("URL parameters", requestData.toString());
				// The reply, which may be a null object on failure, and its status go to
				// showSubscriptionResponse, which handles the feedback for this path.
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {

						showSubscriptionResponse(object, status);					

					}
				};

				// Adds the API key from resources and the TGT value read from preferences as
				// request headers.
				cb.header(ProjectUtil.API_KEY_HEADER_PARAM,
						getString(R.string.sa_api_key));
				cb.header(
						ProjectUtil.TGT_HEADER_PARAM,
						ProjectUtil.readPrefStringParam(
								ProjectUtil.appContext, ProjectUtil.TGT));
				// POST_ENTITY makes AQuery send the JSON text as the raw request body with a JSON
				// content type instead of form fields.
				aq.progress(mProgressDialog).ajax(subscriptionUrl,
						Collections.singletonMap(AQuery.POST_ENTITY, new StringEntity(requestData.toString(), ContentType.APPLICATION_JSON)), JSONObject.class, cb);

			} catch (JSONException jse) {
				// A JSONException is only logged: no request is made and no dialog is shown.
				Log.i(TAG, " JSON Exception ", jse);
			}

		} else {
			// doSearch stores the provider's reply in result, and doneLoading then reads it to
			// choose which alert to show.
			SearchRunnable saveThread = new SearchRunnable(this, 1,
					"Saving as your favorite search.", false) {

				String result = null;

				@Override
				protected void doSearch() {
					result = searchprovider.saveCurrentSearch(name,
							brandCode);
				}

				@Override
				protected void doneLoading() {
					// A non-empty reply is shown with the flag true; otherwise the provider's last
					// error, or a fixed message when that is empty, is shown with the flag false.
					if (result != null && result.length() > 0) {

						ProjectUtil.doAlertDialog(result,
								SaveSearchActivity.this, true);

					} else {

						String value = DataProvider.getLastError();
						if (value == null || value.length() <= 0) {
							value = "There was some problem saving your favorite search, Please try again!.";
						}

						ProjectUtil.doAlertDialog(value, SaveSearchActivity.this, false);
					}
				}
			};
			saveThread.go();
		}
	}
	

	/**
	 * applySaveData sets the toggle from config first, and updateNotificationSubscriptionUI then
	 * runs on top of that state.
	 */
	protected void fillSaveSearchData() {
		applySaveData();
		updateNotificationSubscriptionUI();
	}

	protected void applySaveData() {
		TextView saveName = (TextView) findViewById(R.id.saveName);
		TextView filtersDisplay = (TextView) findViewById(R.id.filtersDisplay);

		String nameSuggestion = getNameSuggestion();

		String refineString = getRefineString();

		// A name already held in saveNameStr wins over the summary-based suggestion.
		saveName.setText(saveNameStr != null ? saveNameStr : nameSuggestion);

		// Both null and "" hide the static filter area; for example, a search info of "Price:
		// 10-20" is shown and makes the area visible.
		if (refineString != null && refineString.length() > 0) {
			filtersDisplay.setText(refineString);
			View staticDisplay = findViewById(R.id.staticDisplay);
			staticDisplay.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.staticDisplay).setVisibility(View.GONE);
		}

		ToggleButton notificationConfig = (ToggleButton) findViewById(R.id.notification_on_off);
		notificationConfig.setChecked("true"
				.equalsIgnoreCase(ProjectUtil.APP_CONFIG
						.getValue("NOTIFICATIONS_DEFAULT_SEARCH")));

		// The panel shows for "true" or "TRUE" but hides for any other value, such as "yes", or
		// for a missing one.
		if (!("true".equalsIgnoreCase(ProjectUtil.APP_CONFIG
				.getValue("NOTIFICATIONS_ENABLED")))) {

			findViewById(R.id.notificationLayout)
					.setVisibility(View.GONE);
		} else {

			findViewById(R.id.notificationLayout)
			.setVisibility(View.VISIBLE);
			
		}

	}

	/**
	 * Obtain the filter text to show on the SaveFavoriteActivity view
	 * 
	 * @return Search info
	 */
	private String getRefineString() {
		// Returns null when there are no results, which applySaveData treats like empty text.
		return (results != null) ? results.getSearchInfo()
				: null;
	}

	/**
	 * Obtain the default saved name from the current results
	 * 
	 * @return Summary text
	 */
	private String getNameSuggestion() {
		// Returns null with no results, leaving saveName empty unless saveNameStr is set.
		return results != null ? results.getSummaryText() : null;
	}

	

}
