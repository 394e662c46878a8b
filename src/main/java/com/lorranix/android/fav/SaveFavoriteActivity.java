/*
 * Base for the screens that save favorites, run in a fixed order. onCreate reads the result set
 * from DataDictionary under the intent's chacheParam key, along with the property and unit
 * indexes, the brand code and the search provider. The subclass then calls onCreateDone, which
 * inflates the layout given to the constructor, colors the header from the brand, applies the
 * subclass defaults and wires the toggle and the save button. Checkbox clicks keep the frequency
 * choices single and the delivery choices non-empty, recoloring every widget after each change.
 * showSubscriptionResponse turns a service answer into a success or an error dialog.
 */
package com.lorranix.android.fav;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ProjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that save a property or a search as a favorite: the branded header, the
 * notification frequency and delivery choices, and the answer of the subscription service.
 */
public abstract class SaveFavoriteActivity extends AppActivity {

    private static final String TAG = SaveFavoriteActivity.class.getName();

    /**
     * Id groups used for membership checks and coloring; their order does not matter.
     */
    private static final int[] FREQUENCY_IDS = {R.id.instantCheckBox, R.id.dailyCheckBox, R.id.weeklyCheckBox};
    private static final int[] DELIVERY_IDS = {R.id.emailCheckBox, R.id.pushCheckBox, R.id.textCheckBox};

    /**
     * Set only by the constructor, so each subclass fixes its layout once.
     */
    private final int layoutId;

    protected PlaceResults results;
    /**
     * Stays -1 when the intent has no searchpos extra; unitIndex below works the same way.
     */
    protected int propertyIndex = -1;
    protected int unitIndex = -1;
    protected String saveNameStr;
    protected int widgetBackground;
    protected int widgetTextColor;
    protected SearchProvider searchprovider;
    protected String brandCode;

    protected SaveFavoriteActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String key = intent.getStringExtra("chacheParam");
        // A missing key skips the dictionary lookup entirely.
        Object data = key != null ? DataDictionary.getInstance().getData(key) : null;
        // Any non-PlaceResults entry, including a missing one, leaves results null, so
        // onCreateDone falls back to the home brand.
        results = data instanceof PlaceResults ? (PlaceResults) data : null;
        propertyIndex = intent.getIntExtra("searchpos", -1);
        unitIndex = intent.getIntExtra("unitpos", -1);
        brandCode = intent.getStringExtra("brandCode");
        searchprovider = SearchProvider.getInstance(this);
    }

    /**
     * Sets up the screen once the subclass has picked what it saves.
     */
    protected void onCreateDone() {
        // Must come before every findViewById below, because those views exist only after the
        // layout is inflated.
        setContentView(layoutId);
        // The fallback chain runs from the results' brand to the home brand to an empty
        // BrandingInformation, so the header calls below never receive a null brand.
        BrandingInformation brand = results != null ? results.getBrand() : null;
        if (brand == null) {
            brand = SearchProvider.getHomeBrand();
        }
        if (brand == null) {
            brand = new BrandingInformation(null);
        }
        // Stored for applyWidgetColor, which reuses them on every recolor.
        widgetBackground = brand.getHeaderColor();
        widgetTextColor = brand.getHeaderTextColor();
        findViewById(R.id.HeaderBar).setBackgroundColor(widgetBackground);
        Bitmap headerImage = brand.getHeaderImage();
        if (headerImage != null) {
            ((ImageView) findViewById(R.id.headerimage)).setImageBitmap(headerImage);
        }

        // Runs before the listeners are attached, so setting the defaults fires none of these
        // handlers.
        applyNotificationDefaults();

        findViewById(R.id.notification_on_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNotificationSubscriptionUI();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsFavorite();
            }
        });
    }

    /**
     * Sets the notification widgets to the app's configured defaults.
     */
    protected abstract void applyNotificationDefaults();

    protected abstract void saveAsFavorite();

    /**
     * Checked choices and an enabled toggle take the brand's colors; the others are gray.
     */
    protected void applyScreenWidgetsColor() {
        for (int id : FREQUENCY_IDS) {
            applyWidgetColor((CompoundButton) findViewById(id));
        }
        for (int id : DELIVERY_IDS) {
            applyWidgetColor((CompoundButton) findViewById(id));
        }
        applyWidgetColor((CompoundButton) findViewById(R.id.notification_on_off));
    }

    private void applyWidgetColor(CompoundButton widget) {
        // For example, a checked box gets the brand's header colors, while an unchecked one gets a
        // gray background with white text.
        widget.setBackgroundColor(widget.isChecked() ? widgetBackground : Color.GRAY);
        widget.setTextColor(widget.isChecked() ? widgetTextColor : Color.WHITE);
    }

    /**
     * Frequencies are one of three, and at least one delivery method must stay selected.
     */
    public void onCheckboxClicked(View checkBox) {
        // The cast requires this handler to be bound only to CheckBox views.
        CheckBox clicked = (CheckBox) checkBox;
        int id = checkBox.getId();
        if (contains(FREQUENCY_IDS, id)) {
            // Checking one frequency unchecks the other two. For example, clicking daily while
            // instant is checked leaves only daily checked.
            if (clicked.isChecked()) {
                for (int other : FREQUENCY_IDS) {
                    if (other != id) {
                        ((CheckBox) findViewById(other)).setChecked(false);
                    }
                }
            } else if (!anyChecked(FREQUENCY_IDS)) {
                clicked.setChecked(true);
            }
        } else if (contains(DELIVERY_IDS, id) && !anyChecked(DELIVERY_IDS)) {
            ProjectUtil.doAlertDialog("You have to select at least one delivery method.", this, false);
            clicked.setChecked(true);
        }
        // Runs after every click, so the colors always follow the final checked states.
        applyScreenWidgetsColor();
    }

    private static boolean contains(int[] ids, int id) {
        for (int each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    private boolean anyChecked(int[] ids) {
        for (int id : ids) {
            if (((CheckBox) findViewById(id)).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the notification options while the toggle is on.
     */
    protected void updateNotificationSubscriptionUI() {
        // Reads the toggle's state after the click has already flipped it.
        boolean on = ((ToggleButton) findViewById(R.id.notification_on_off)).isChecked();
        findViewById(R.id.notificationOptions).setVisibility(on ? View.VISIBLE : View.GONE);
        applyScreenWidgetsColor();
    }

    /**
     * Reports the subscription service's answer. A success closes the screen once acknowledged and
     * tells the home screen to reload the favorites; an error leaves the screen open.
     */
    protected void showSubscriptionResponse(JSONObject json, AjaxStatus status) {
        // Success requires both HTTP 200 and a parsed body; a 200 response with null JSON takes
        // the error path.
        if (status.getCode() == 200 && json != null) {
            // The persisted flag is set before the dialog appears, so it is stored even if the
            // user never dismisses the dialog.
            ProjectUtil.updatePrefBoolParam(this, "fav_updated_flag", true);
            ProjectUtil.doAlertDialog(json.optString("message"), "Saved", this, true);
        } else {
            ProjectUtil.doAlertDialog(getErrorMessage(json, status), this, false);
        }
    }

    /**
     * The message in the error body, else the status message.
     */
    private String getErrorMessage(JSONObject json, AjaxStatus status) {
        // The null fallback makes a missing key yield null rather than an empty string.
        String message = json != null ? json.optString("message", null) : null;
        if (message == null && status.getError() != null) {
            try {
                // Parses status.getError() as JSON and takes its message field.
                message = new JSONObject(status.getError()).optString("message", null);
            } catch (JSONException e) {
                // A non-JSON body is only logged, and the message stays null.
                Log.i(TAG, "Error body is not JSON: " + status.getError());
            }
        }
        // An empty message counts as absent. For example, {"message":""} yields
        // status.getMessage().
        return message != null && message.length() > 0 ? message : status.getMessage();
    }
}
