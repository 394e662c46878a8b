/*
 * Gathers the app's shared static state and helpers: startup through initApp, which sets up crash
 * reporting and then runs initParams; SharedPreferences access through the one PREFSNAME file;
 * screen-relative sizing; dialogs and intents for calling, emailing or texting a brand or agent;
 * and deep-link handling in processExtraData. Fields such as saLocation, areaViewDataType,
 * DEVICE_HEIGHT, SCALE, appContext and the cached guid are static and are read without locking.
 * DEVICE_HEIGHT and DEVICE_WIDTH start at 0 and are not set here, so the size getters return their
 * minimums until a caller assigns them. Menu XML passes through markMenuGroup, which sets the menu
 * type that reOrganizeMenu needs.
 */
package com.lorranix.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Telephony;
import android.speech.RecognizerIntent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.LogProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.lib.BuildConfig;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.DataFacade;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.results.IResultDetail;
import com.lorranix.android.results.ISearchResultsList;
import com.lorranix.android.results.ISearchResultsMap;
import com.lorranix.android.results.PhotoView;
import com.lorranix.android.search.ErrorAction;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.AgentPhoto;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Authenticate;
import com.lorranix.android.xml.AuthenticationAction;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Command;
import com.lorranix.android.xml.ContactInfo;
import com.lorranix.android.xml.HomeBrandInfo;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Message;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SMSMessage;
import com.lorranix.android.xml.SavedSearch;
import com.lorranix.android.xml.SortOption;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ProjectUtil {

    public static final String USER_INPUT_DATA = "userdata";
    /**
     * writeGuidToExternalStorage and readGuidFromExternalStorage join this with the package name
     * and EXTGUID_FILE_NAME, giving <external root>/.realestate/<package>/data.important, so each
     * app package keeps its own guid file.
     */
    public static final String EXTGUID_BASE_DIR = ".realestate/";
    public static final String EXTGUID_FILE_NAME = "data.important";
    private static final String TAG = "ProjectUtil";
    public static final String API_SERVER_BASE_URL_PARAM = "api_base_url";
    public static final String SPLASH_IMG_URL_PARAM = "splashimg";
    public static final String SERVER_BASEURL_PARAM = "base_url";
    public static final String SPLASH_BG_PARAM = "splashbg";
    public static final String SIG_APPID_PARAM = "sig_appid";
    /**
     * Preference key holding the manifest versionCode that syncVersionCode last recorded;
     * isNewVersion compares it with the installed versionCode, and a missing key reads as 0.
     */
    private static final String VERSION_CODE_PARAM = "versioncode";
    public static final String API_KEY_HEADER_PARAM = "X-LORRANIX-API-KEY";
    public static final String ST_HEADER_PARAM = "X-LORRANIX-ST";
    public static final String TGT_HEADER_PARAM = "X-LORRANIX-TGT";
    public static final String EMAIL_PARAM_NAME = "email";

    public static final String NAME_PARAM_NAME = "name";
    public static final String PHONE_PARAM_NAME = "phone";
    public static final String GUID_PARAM_NAME = "guid";
    public static final String REG_PARAM_NAME = "registred";
    public static final String TERMS_ACCEPT_PARAM = "terms";
    public static final String APP_CONST_ADDITIONAL_PARAMS = "parameters";
    public static final String URL_SCHEM_NAME = "protocolstr";
    public static final String CONFIG_AGENT_TEXT_ALLOW = "AGENT_CONTACT_SMS";
    public static final String CONFIG_INTERNATIONAL_APP = "INTERNATIONAL_APP";
    public static final double BRLOGO_WIDTH_PERCENT = 0.09;
    public static final double BRLOGO_HEIGHT_PERCENT = 0.04;
    /**
     * The text and icon sizes below are this fraction of DEVICE_HEIGHT, truncated to int and
     * raised to the paired minimum; for a 1280-pixel height the menu font is (int)(1280 * 0.028) =
     * 35, which is above the floor of 22.
     */
    public static final double MENU_LIST_FONT_PERCENT = 0.028;
    public static final int MENU_LIST_FONT_MIN_HEIGHT = 22;
    public static final double SETTINGS_FONT_PERCENT = 0.027;
    public static final int SETTINGS_FONT_MIN_HEIGHT = 18;
    public static final double PROP_LIST_FONT_PERCENT = 0.02;
    public static final int PROP_LIST_FONT_MIN_HEIGHT = 12;
    /**
     * With PROP_LIST_ICON_MIN_HEIGHT this drives getPropertyIconSize: a 480-pixel height yields
     * (int)81.6 = 81, which is not above 85, so 85 is returned.
     */
    public static final double PROP_ICON_SIZE = 0.17;
    public static final int PROP_LIST_ICON_MIN_HEIGHT = 85;
    public static final String PREFRATED_VERSION = "rated_version";
    public static final String PREF_EMAIL_ID = "sauseremail";
    public static final String PREFUSERID = "sausernum";
    public static final String SAVE = "Saved Searches";
    public static final String RECENT = "Recent Searches";
    public static final String PREFDISABLENAG = "ratingdone";
    public static final String PREFLOGINCOUNT = "logincount";
    public static final String LOGIN_CNT_BEFORERATE = "login_count";
    /**
     * Name of the one SharedPreferences file, opened in MODE_PRIVATE, that every read, update and
     * remove helper in this class uses; all keys share this namespace, so two helpers writing the
     * same key replace each other's value.
     */
    public static final String PREFSNAME = "saprefs";
    public static final String SECURE_SESSION = "SECURE_SESSION";
    /**
     * Scheme prefixes tested by openBrowser; a URL that starts with neither gets HTTP prepended.
     */
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    public static final String ST = "st";
    public static final String TGT = "tgt";
    public static final String SHOW_TERMS_FLAG = "termsflag";
    /**
     * Cached signature app id; 0 means not loaded yet, and that value is what makes
     * getSignatureAppId call loadSigAppId.
     */
    public static int signatureAppId = 0;
    /**
     * Placeholder bitmaps decoded from drawables in initParams; they stay null until that runs.
     */
    public static Bitmap RES_DOWNLOADING = null;
    public static Bitmap NO_PHOTO = null;
    /**
     * Current search location shared across screens. clearSALocationParams and
     * copyToSALocationParams change its fields in place, so every holder of this reference sees
     * the update, and loadSearchParams copies it into the search request.
     */
    public static Address saLocation = new Address();
    public static Map<String, List<? extends SavedSearch>> searches = new HashMap<String, List<? extends SavedSearch>>();
    public static boolean isRateDialogueShown = false;
    public static Message upgradeMessage = null;
    public static final String IMAGE_DOWNLOAD_QUALITY_HIGH = "0.7";
    public static final String IMAGE_DOWNLOAD_QUALITY_LOW = "0.4";
    public static final String IMAGE_DOWNLOAD_QUALITY_MEDIUM = "0.5";
    /**
     * Built-in menu XML in the server response format, parsed by bypassServerAction. The top menu
     * holds two MENU_GROUP items: Area Overview with five web views and Area Schools with three.
     * The escaped ampersands parse to a plain '&', so a webView value such as
     * Schools.jsp?level=Elementary& ends in a query separator, just as the stats pages end in '?'.
     */
    public static final String areaOverviewMenu = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> "
            + "<response xmlns=\"http://www.realestate-app.example/sa\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
            + "xsi:schemaLocation=\"http://www.realestate-app.example/sa sa.xsd \">"
            + "<mainMenu>"
            + "<menu>"
            + "<menuItem>"
            + "<menuId>1</menuId>"
            + "<name>Area Overview</name>"
            + "<shortName>Overview</shortName>"
            + "<type>MENU_GROUP</type>"
            +
            //Population Stats Start
            "<menu>"
            + "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Population</name>"
            + "<shortName>Population</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>StatsPopulation.jsp?</webView>"
            + "</menuItem>"
            +
            //Population Stats End
            //Income Stats Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Annual Income</name>"
            + "<shortName>Annual Income</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>StatsIncome.jsp?</webView>"
            + "</menuItem>"
            +
            //Income Stats End
            //Ethnic Stats Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Ethnicity</name>"
            + "<shortName>Ethnicity</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>StatsEthnicity.jsp?</webView>"
            + "</menuItem>"
            +
            //Ethnic Stats End
            //Homes Sold Stats Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Recently Sold Homes</name>"
            + "<shortName>Recently Sold Homes</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>StatsSoldHomes.jsp?</webView>"
            + "</menuItem>"
            +
            //Homes Sold Stats End
            //Education Stats Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Education</name>"
            + "<shortName>Education</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>StatsEducation.jsp?</webView>"
            + "</menuItem>"
            +
            //Education Stats End
            "</menu>"
            +
            //Area Overview End
            "</menuItem>"
            +
            //Area School Start
            "<menuItem>"
            + "<menuId>1</menuId>"
            + "<name>Area Schools</name>"
            + "<shortName>Area Schools</shortName>"
            + "<type>MENU_GROUP</type>"
            + "<menu>"
            //Elementary Schools Start
            + "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Elementary Schools</name>"
            + "<shortName>Elementary Schools</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>Schools.jsp?level=Elementary&amp;</webView>"
            + "</menuItem>"
            +
            //Elementary Schools End
            //Middle Schools Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Middle Schools</name>"
            + "<shortName>Middle Schools</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>Schools.jsp?level=Junior High&amp;</webView>"
            + "</menuItem>"
            +
            //Middle Schools End
            //High Schools Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>High Schools</name>"
            + "<shortName>High Schools</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>Schools.jsp?level=High School&amp;</webView>"
            + "</menuItem>"
            +
            //High Schools End
            "</menu>"
            + " </menuItem>"
            +
            //Area School End
            "</menu>"
            + "</mainMenu>" + "</response>";
    /**
     * Same format as areaOverviewMenu, but holding only the Area Schools group and its three web
     * views.
     */
    public static final String areaschoolsMenu = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?> "
            + "<response xmlns=\"http://www.realestate-app.example/sa\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
            + "xsi:schemaLocation=\"http://www.realestate-app.example/sa sa.xsd \">"
            + "<mainMenu>"
            + "<menu>"
            +
            //Area School Start
            "<menuItem>"
            + "<menuId>1</menuId>"
            + "<name>Area Schools</name>"
            + "<shortName>Area Schools</shortName>"
            + "<type>MENU_GROUP</type>"
            + "<menu>"
            //Elementary Schools Start
            + "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Elementary Schools</name>"
            + "<shortName>Elementary Schools</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>Schools.jsp?level=Elementary&amp;</webView>"
            + "</menuItem>"
            +
            //Elementary Schools End
            //Middle Schools Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>Middle Schools</name>"
            + "<shortName>Middle Schools</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>Schools.jsp?level=Junior High&amp;</webView>"
            + "</menuItem>"
            +
            //Middle Schools End
            //High Schools Start
            "<menuItem>"
            + "<menuId>2</menuId>"
            + "<name>High Schools</name>"
            + "<shortName>High Schools</shortName>"
            + "<type>WEB_VIEW</type>"
            + "<webView>Schools.jsp?level=High School&amp;</webView>"
            + "</menuItem>"
            +
            //High Schools End
            "</menu>"
            + " </menuItem>"
            +
            //Area School End
            "</menu>"
            + "</mainMenu>" + "</response>";
    public static final int AREA_OVER_VIEW_MENU = 0;
    public static final int AREA_SCHOOL_VIEW_MENU = 1;
    /**
     * Display-view codes. Their numbers overlap the area data-type codes below (MAP_VIEW and
     * PANORAMIA_PICS are both 2), so a value has to be read against the right set.
     */
    public static final int LIST_VIEW = 0;
    public static final int MAP_VIEW = 2;
    public static final int PHOTO_VIEW = 1;
    public static final int WIKIPEDIA = 3;
    public static final int PANORAMIA_PICS = 2;
    /**
     * Area data-type codes. Values 0 through 4 equal the positions of the labels in
     * displayAreaViewDialog, which is why that dialog compares the clicked index directly with
     * areaViewDataType and switches on these constants.
     */
    public static final int HOMES_FOR_SALE = 0;
    public static final int HOMES_FOR_RENT = 1;
    public static final int AREA_STATS = 4;
    /**
     * Current area data type, set by setAreaViewDataType; -1 means an unrecognised name was given.
     * As a static int it starts at 0, which equals HOMES_FOR_SALE.
     */
    public static int areaViewDataType;
    /**
     * The header and menu-icon fractions and the header floor are mutable because initilizeSize
     * replaces them for some home templates; the values here apply when no template override has
     * run.
     */
    public static double HEADER_SIZE_PERCENT = 0.15;
    public static double MENU_ICON_SIZE = 0.20;
    public static final int HEADER_FONT_INDIP = 20;
    /**
     * Screen size in pixels, 0 until assigned outside this class. At 0 every size getter falls
     * back to its minimum, and URLs and margins built from these fields get 0.
     */
    public static int DEVICE_HEIGHT = 0;
    public static int DEVICE_WIDTH = 0;
    public static int HEADER_MIN_HEIGHT = 80;
    public static final int MENU_ICON_MIN_SIZE = 40;
    public static final int MENU_HOME = 1;
    public static final int MENU_AREA = 2;
    public static final int AREA_TOAST_CUTOFF = 3;
    public static final int RESULTS_TOAST_CUTOFF = 3;
    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds, which is thirty minutes.
     */
    public static final int FLURRY_MILLIS = 30 * 60 * 1000;
    public static final int CALL_REALTOR = 0;
    public static final int EMAIL_REALTOR = 1;
    public static final String NOTIFICATION_ENABLE_PARAM = "NOTIFICATIONS_ENABLED";
    public static final String NOTIFICATION_FREQUENCY_INSTANT = "NOTIFICATION_FREQUENCY_INSTANT";
    public static final String NOTIFICATION_FREQUENCY_INSTANT_PROPERTY = "NOTIFICATION_FREQUENCY_INSTANT_PROPERTY";
    public static final String NOTIFICATION_FREQUENCY_INSTANT_SEARCH = "NOTIFICATION_FREQUENCY_INSTANT_SEARCH";
    public static final String NOTIFICATION_FREQUENCY_DAILY = "NOTIFICATION_FREQUENCY_DAILY";
    public static final String NOTIFICATION_FREQUENCY_DAILY_PROPERTY = "NOTIFICATION_FREQUENCY_DAILY_PROPERTY";
    public static final String NOTIFICATION_FREQUENCY_DAILY_SEARCH = "NOTIFICATION_FREQUENCY_DAILY_SEARCH";
    public static final String NOTIFICATION_FREQUENCY_WEEKLY = "NOTIFICATION_FREQUENCY_WEEKLY";
    public static final String NOTIFICATION_FREQUENCY_WEEKLY_PROPERTY = "NOTIFICATION_FREQUENCY_WEEKLY_PROPERTY";
    public static final String NOTIFICATION_FREQUENCY_WEEKLY_SEARCH = "NOTIFICATION_FREQUENCY_WEEKLY_SEARCH";
    public static final String NOTIFICATION_DELIVERY_PUSH = "NOTIFICATION_DELIVERY_PUSH";
    public static final String NOTIFICATION_DELIVERY_PUSH_PROPERTY = "NOTIFICATION_DELIVERY_PUSH_PROPERTY";
    public static final String NOTIFICATION_DELIVERY_PUSH_SEARCH = "NOTIFICATION_DELIVERY_PUSH_SEARCH";
    public static final String NOTIFICATION_DELIVERY_EMAIL = "NOTIFICATION_DELIVERY_EMAIL";
    public static final String NOTIFICATION_DELIVERY_EMAIL_PROPERTY = "NOTIFICATION_DELIVERY_EMAIL_PROPERTY";
    public static final String NOTIFICATION_DELIVERY_EMAIL_SEARCH = "NOTIFICATION_DELIVERY_EMAIL_SEARCH";
    public static final String NOTIFICATION_DELIVERY_TEXT = "NOTIFICATION_DELIVERY_TEXT";
    public static final String NOTIFICATION_DELIVERY_TEXT_PROPERTY = "NOTIFICATION_DELIVERY_TEXT_PROPERTY";
    public static final String NOTIFICATION_DELIVERY_TEXT_SEARCH = "NOTIFICATION_DELIVERY_TEXT_SEARCH";
    public static final String NOTIFICATION_ALERT_PRICE = "NOTIFICATION_ALERT_PRICE";
    public static final String NOTIFICATION_ALERT_PRICE_PROPERTY = "NOTIFICATION_ALERT_PRICE_PROPERTY";
    public static final String NOTIFICATION_ALERT_PRICE_SEARCH = "NOTIFICATION_ALERT_PRICE_SEARCH";
    public static final String NOTIFICATION_ALERT_OPENHOUSE = "NOTIFICATION_ALERT_OPENHOUSE";
    public static final String NOTIFICATION_ALERT_OPENHOUSE_PROPERTY = "NOTIFICATION_ALERT_OPENHOUSE_PROPERTY";
    public static final String NOTIFICATION_ALERT_OPENHOUSE_SEARCH = "NOTIFICATION_ALERT_OPENHOUSE_SEARCH";
    public static final String NOTIFICATION_ALERT_OFFMARKET = "NOTIFICATION_ALERT_OFFMARKET";
    public static final String NOTIFICATION_ALERT_OFFMARKET_PROPERTY = "NOTIFICATION_ALERT_OFFMARKET_PROPERTY";
    public static final String NOTIFICATION_ALERT_OFFMARKET_SEARCH = "NOTIFICATION_ALERT_OFFMARKET_SEARCH";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_INSTANT = "NOTIFICATION_ALLOW_FREQUENCY_INSTANT";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_INSTANT_PROPERTY = "NOTIFICATION_ALLOW_FREQUENCY_INSTANT_PROPERTY";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_INSTANT_SEARCH = "NOTIFICATION_ALLOW_FREQUENCY_INSTANT_SEARCH";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_DAILY = "NOTIFICATION_ALLOW_FREQUENCY_DAILY";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_DAILY_PROPERTY = "NOTIFICATION_ALLOW_FREQUENCY_DAILY_PROPERTY";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_DAILY_SEARCH = "NOTIFICATION_ALLOW_FREQUENCY_DAILY_SEARCH";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_WEEKLY = "NOTIFICATION_ALLOW_FREQUENCY_WEEKLY";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_WEEKLY_PROPERTY = "NOTIFICATION_ALLOW_FREQUENCY_WEEKLY_PROPERTY";
    public static final String NOTIFICATION_ALLOW_FREQUENCY_WEEKLY_SEARCH = "NOTIFICATION_ALLOW_FREQUENCY_WEEKLY_SEARCH";
    public static final String NOTIFICATION_ALLOW_DELIVERY_PUSH = "NOTIFICATION_ALLOW_DELIVERY_PUSH";
    public static final String NOTIFICATION_ALLOW_DELIVERY_PUSH_PROPERTY = "NOTIFICATION_ALLOW_DELIVERY_PUSH_PROPERTY";
    public static final String NOTIFICATION_ALLOW_DELIVERY_PUSH_SEARCH = "NOTIFICATION_ALLOW_DELIVERY_PUSH_SEARCH";
    public static final String NOTIFICATION_ALLOW_DELIVERY_EMAIL = "NOTIFICATION_ALLOW_DELIVERY_EMAIL";
    public static final String NOTIFICATION_ALLOW_DELIVERY_EMAIL_PROPERTY = "NOTIFICATION_ALLOW_DELIVERY_EMAIL_PROPERTY";
    public static final String NOTIFICATION_ALLOW_DELIVERY_EMAIL_SEARCH = "NOTIFICATION_ALLOW_DELIVERY_EMAIL_SEARCH";
    public static final String NOTIFICATION_ALLOW_DELIVERY_TEXT = "NOTIFICATION_ALLOW_DELIVERY_TEXT";
    public static final String NOTIFICATION_ALLOW_DELIVERY_TEXT_PROPERTY = "NOTIFICATION_ALLOW_DELIVERY_TEXT_PROPERTY";
    public static final String NOTIFICATION_ALLOW_DELIVERY_TEXT_SEARCH = "NOTIFICATION_ALLOW_DELIVERY_TEXT_SEARCH";
    public static final String NOTIFICATION_DEFAULT = "NOTIFICATIONS_DEFAULT";
    public static final String NOTIFICATIONS_DEFAULT_PROPERTY = "NOTIFICATIONS_DEFAULT_PROPERTY";
    public static final String NOTIFICATIONS_DEFAULT_SEARCH = "NOTIFICATIONS_DEFAULT_SEARCH";
    public static final String ADVANCED_SEARCH_SCREEN_TEMPLATE = "ADVANCED_SEARCH_SCREEN_TEMPLATE";
    public static final String AGENT_ID = "agentid";

    /**
     * Separator that getStringRepresentation joins with and getCollectionRepresentation splits on;
     * an element that itself contains '#' comes back as several elements.
     */
    private static final String STRING_SEPERATOR = "#";

    /**
     * Adjusts header and icon sizing per home template. Template "0" gives a 15% header, 7% icons
     * and a 60-pixel header floor; "3" gives 10%, 16% and 60. Any other name, including null,
     * leaves the current values untouched, so calling it for "0" and then "1" keeps the "0"
     * values.
     */
    static public void initilizeSize(String templateName) {
        if ("0".equals(templateName)) {
            HEADER_SIZE_PERCENT = 0.15;
            MENU_ICON_SIZE = 0.07;
            HEADER_MIN_HEIGHT = 60;
        } else if ("3".equals(templateName)) {
            HEADER_SIZE_PERCENT = 0.10;
            MENU_ICON_SIZE = 0.16;
            HEADER_MIN_HEIGHT = 60;
        }
    }

    public static double SCREE_SIZE_IN_INCHES = 0;
    protected static final int DISCLAIMER_FONT_SIZE = 13;
    protected static final int DISCLAIMER_INIT_SCALE = 80;
    protected static final int LEFT_MARGIN = 5;
    /**
     * Default schema version; initParams overwrites it from the schema string resource.
     */
    public static String SCHEMA_VERSION = "1.17";
    /**
     * Display density, copied in initParams and 1 until then; getPixels multiplies by it.
     */
    public static float SCALE = 1;
    /**
     * Set by reLaunchCheck when it opens the relaunch screen and not cleared anywhere in this
     * class, so later checks return false until something resets it.
     */
    public static boolean checkInProgress = false;
    /**
     * Application context stored by initParams. replaceclientVaiables and the deep-link handlers
     * use it to read and write the TGT and ST preferences, so they need initParams to have run.
     */
    public static Context appContext = null;
    public static AppConfig APP_CONFIG = new AppConfig();
    /**
     * The reference is final, but the list itself is mutable and shared by everything that reads
     * this field.
     */
    public static final List<String> navigationStack = new ArrayList<String>();

    /**
     * Simple container class for menu items, containing an icon and a type. The
     * types help to differentiate between calling & emailing realtors. If you
     * click on just the array of PopupMenuItems, this is how to decide
     * email/call.
     */
    public static class PopupMenuItem {
        /**
         * Kinds switched on by displayContactDialog's click handler. Call, email and text each
         * have a branch there, while TYPE_UNKNOWN and TYPE_CANCEL match no branch and do nothing.
         */
        public final static int TYPE_CALL = 1;
        public final static int TYPE_EMAIL = 0;
        public final static int TYPE_TEXT = 2;
        public final static int TYPE_UNKNOWN = -1;
        public final static int TYPE_CANCEL = 3;

        public final String text;
        public final int icon;
        public final int type;

        /**
         * icon and type arrive boxed and are unboxed into the final int fields, so passing null
         * for either throws NullPointerException.
         */
        public PopupMenuItem(String text, Integer icon, Integer type) {
            this.text = text;
            this.type = type;
            this.icon = icon;
        }

        /**
         * ArrayAdapter puts toString into its text view, so the dialogs show text with no extra
         * binding.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Starts an activity by class name, treating extralist as alternating keys and values:
     * sendIntent(c, "x.Detail", "pos", 3, "edit", true) adds an int extra pos=3 and a boolean
     * extra edit=true. A pair whose key is not a String is skipped along with its value, and a
     * value of any type other than Integer, String, Boolean, Float or String[] is dropped. An
     * odd-length list throws ArrayIndexOutOfBoundsException when the missing last value is read.
     */
    public static void sendIntent(Context c, String target, Object... extralist) {
        Intent nextAction = new Intent();
        nextAction.setClassName(c, target);
        for (int i = 0; i < extralist.length; i = i + 2) {
            if (extralist[i] instanceof String) {
                String key = (String) extralist[i];
                if (extralist[i + 1] instanceof Integer) {
                    Integer in = (Integer) extralist[i + 1];
                    nextAction.putExtra(key, in.intValue());
                }
                if (extralist[i + 1] instanceof String) {
                    String s = (String) extralist[i + 1];
                    nextAction.putExtra(key, s);
                }
                if (extralist[i + 1] instanceof Boolean) {
                    Boolean b = (Boolean) extralist[i + 1];
                    nextAction.putExtra(key, b.booleanValue());
                }
                if (extralist[i + 1] instanceof Float) {
                    Float f = (Float) extralist[i + 1];
                    nextAction.putExtra(key, f.floatValue());
                }
                if (extralist[i + 1] instanceof String[]) {
                    String[] arr = (String[]) extralist[i + 1];
                    nextAction.putExtra(key, arr);
                }
            }
        }
        // Precondition: c should be an Activity, because on Android starting an activity from
        // another kind of Context without FLAG_ACTIVITY_NEW_TASK throws, and no flag is set here.
        c.startActivity(nextAction);
    }

    /**
     * Maps an area name to its code; getAreaView does the reverse, so getAreaView(AREA_STATS)
     * returns "STATS". Names are matched case-sensitively, and anything else, null included, sets
     * -1.
     */
    public static void setAreaViewDataType(String subViewType) {
        if ("FOR_SALE".equals(subViewType)) {
            areaViewDataType = HOMES_FOR_SALE;
        } else if ("FOR_RENT".equals(subViewType)) {
            areaViewDataType = HOMES_FOR_RENT;
        } else if ("PANORAMIO".equals(subViewType)) {
            areaViewDataType = PANORAMIA_PICS;
        } else if ("WIKI".equals(subViewType)) {
            areaViewDataType = WIKIPEDIA;
        } else if ("STATS".equals(subViewType)) {
            areaViewDataType = AREA_STATS;
        } else {
            areaViewDataType = -1;
        }
    }

    /**
     * Unknown codes, including -1 and 5, give an empty string.
     */
    public static String getAreaView(int subView) {
        String s = "";
        switch (subView) {
            case HOMES_FOR_SALE:
                s = "FOR_SALE";
                break;
            case HOMES_FOR_RENT:
                s = "FOR_RENT";
                break;
            case PANORAMIA_PICS:
                s = "PANORAMIO";
                break;
            case WIKIPEDIA:
                s = "WIKI";
                break;
            case AREA_STATS:
                s = "STATS";
                break;
            default:
                s = "";
        }
        return s;
    }

    public static int getAreaViewDataType() {
        return ProjectUtil.areaViewDataType;
    }

    /**
     * Reads the application name currently selected on the SearchProvider singleton and converts
     * it with the overload below.
     */
    public static int getAppType() {
        return getAppType(SearchProvider.getInstance().getApplication());
    }

    /**
     * Numeric app type: FOR_SALE gives 2, FOR_RENT 1, RECENTLY_SOLD 3, SHOWCASE 4, ALL 5, and
     * anything else 6. Calling equals on the literals keeps a null name from throwing, so null
     * also yields 6.
     */
    public static int getAppType(String application) {
        return "FOR_SALE".equals(application) ? 2
                : "FOR_RENT".equals(application) ? 1
                : "RECENTLY_SOLD".equals(application) ? 3
                : "SHOWCASE".equals(application) ? 4
                : "ALL".equals(application) ? 5
                : 6;
    }

    /**
     * The header height is DEVICE_HEIGHT times HEADER_SIZE_PERCENT, truncated, with
     * HEADER_MIN_HEIGHT as a floor. 1280 * 0.15 gives 192, but 400 * 0.15 gives 60, which is below
     * the default floor of 80, so 80 is returned. The other size getters below follow the same
     * pattern with their own fraction and floor.
     */
    public static int getHeaderHeight() {
        int headerSize = (int) (DEVICE_HEIGHT * HEADER_SIZE_PERCENT);
        headerSize = headerSize <= HEADER_MIN_HEIGHT ? HEADER_MIN_HEIGHT
                : headerSize;
        return headerSize;
    }

    /**
     * With the default 20%, a 1280-pixel screen gives 256; after initilizeSize("0") the same
     * screen gives (int)89.6 = 89.
     */
    public static int getMenuIconSize() {
        int menuButtonSizeHeight = (int) (DEVICE_HEIGHT * MENU_ICON_SIZE);
        menuButtonSizeHeight = (menuButtonSizeHeight <= MENU_ICON_MIN_SIZE) ? MENU_ICON_MIN_SIZE
                : menuButtonSizeHeight;
        return menuButtonSizeHeight;
    }

    public static int getPropertyIconSize() {
        int menuButtonSizeHeight = (int) (DEVICE_HEIGHT * PROP_ICON_SIZE);
        menuButtonSizeHeight = (menuButtonSizeHeight <= PROP_LIST_ICON_MIN_HEIGHT) ? PROP_LIST_ICON_MIN_HEIGHT
                : menuButtonSizeHeight;
        return menuButtonSizeHeight;
    }

    public static int getMenuFontHeight() {
        int menuFontSizeHeight = (int) (DEVICE_HEIGHT * MENU_LIST_FONT_PERCENT);
        menuFontSizeHeight = (menuFontSizeHeight <= MENU_LIST_FONT_MIN_HEIGHT) ? MENU_LIST_FONT_MIN_HEIGHT
                : menuFontSizeHeight;
        return menuFontSizeHeight;
    }

    public static int getSettingsFontHeight() {
        int menuFontSizeHeight = (int) (DEVICE_HEIGHT * SETTINGS_FONT_PERCENT);
        menuFontSizeHeight = (menuFontSizeHeight <= SETTINGS_FONT_MIN_HEIGHT) ? SETTINGS_FONT_MIN_HEIGHT
                : menuFontSizeHeight;
        return menuFontSizeHeight;
    }

    public static int getPropertyListFontHeight() {
        int menuFontSizeHeight = (int) (DEVICE_HEIGHT * PROP_LIST_FONT_PERCENT);
        menuFontSizeHeight = (menuFontSizeHeight <= PROP_LIST_FONT_MIN_HEIGHT) ? PROP_LIST_FONT_MIN_HEIGHT
                : menuFontSizeHeight;
        return menuFontSizeHeight;
    }

    /**
     * Expresses a pixel value as a whole percentage of the header height, truncating: 96 against a
     * 192-pixel header gives 50. The header floor keeps the divisor positive.
     */
    public static int getHeaderSpan(int point) {
        int headerSize = getHeaderHeight();
        return point * 100 / headerSize;
    }

    /**
     * Builds a height query fragment from the property-list font size, for example "&height=25" on
     * a 1280-pixel screen, since (int)(1280 * 0.02) = 25.
     */
    public static String getBRLogoSize() {
        return "&height=" + getPropertyListFontHeight();
    }

    public static boolean isSaveEnabled(String app) {
        return true;
    }

    /**
     * Reads an int from the shared PREFSNAME file and returns defaultVal when the key is absent; a
     * key stored with another type makes SharedPreferences throw ClassCastException.
     */
    public static int readPrefIntParam(Context act, String paramName,
                                       int defaultVal) {
        SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        return prefhandle.getInt(paramName, defaultVal);
    }

    /**
     * Same read with 0 as the default, so a caller cannot tell a stored 0 from a missing key.
     */
    public static int readPrefIntParam(Context act, String paramName) {
        return readPrefIntParam(act, paramName, 0);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean readPrefBoolParam(Context act, String paramName) {
        SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        return prefhandle.getBoolean(paramName, false);
    }

    /**
     * putBoolean unboxes paramVal, so null throws NullPointerException. commit writes
     * synchronously on the calling thread and its success flag is discarded; the same holds for
     * the other update and remove helpers here.
     */
    public static void updatePrefBoolParam(Context act, String paramName,
                                           Boolean paramVal) {
        SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.putBoolean(paramName, paramVal);
        ed.commit();
    }

    public static void updatePrefIntParam(Context act, String paramName,
                                          int paramVal) {
        SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.putInt(paramName, paramVal);
        ed.commit();
    }

    /**
     * Removes one key from the PREFSNAME file, doing the same as removePrefParam.
     */
    public static void clearPrefParam(Context ctx, String param) {
        SharedPreferences prefhandle = ctx.getSharedPreferences(
                ProjectUtil.PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.remove(param);
        ed.commit();
    }

    /**
     * Returns null when the key is absent; callers such as getGuid and replaceclientVaiables check
     * for that null.
     */
    public static String readPrefStringParam(Context act, String paramName) {
        return act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE).getString(paramName, null);
    }

    public static void updatePrefStringParam(Context act, String paramName,
                                             String paramVal) {
        SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.putString(paramName, paramVal);
        ed.commit();
    }

    public static void removePrefParam(Context act, String paramName) {
        SharedPreferences prefhandle = act.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.remove(paramName);
        ed.commit();
    }

    /**
     * Convenience entry for calling a brand or agent. It records the analytics events for the
     * current screen, uses tracking type "P" when the calling activity is a result-detail screen
     * and "L" otherwise, and hands off to the full overload. A null brand gives an empty brand
     * name for analytics and the plain title "Call".
     */
    public static void doPhoneCall(final String number, final String propid,
                                   final Activity parent, BrandingInformation _brandConfig, String origin) {

        logCallRealtor(parent, _brandConfig != null ? _brandConfig
                .getBrandName() : "");
        String message = parent.getString(R.string.callout_text);
        String title = "Call";
        if (_brandConfig != null) {
            title = "Call " + _brandConfig.getBrandName() + "?";
        }
        String trackingType = "L";
        if (parent instanceof IResultDetail) {
            trackingType = "P";
        }
        doPhoneCall(number, propid, parent, _brandConfig, message, title,
                trackingType, origin);
    }

    /**
     * Forwards straight to textRealtor without logging; contactThroughSMS is the variant that logs
     * first.
     */
    public static void doTextRealtor(String propid,
                                     final Activity parent, BrandingInformation _brandConfig, String origin) {

        textRealtor(parent, propid, _brandConfig, origin);
    }

    public static void contactThroughSMS(String propid, Activity parent,
                                         BrandingInformation _brandConfig, String origin) {
        logTextRealtor(parent, _brandConfig != null ? _brandConfig
                .getBrandName() : "");
        doTextRealtor(propid, parent, _brandConfig, origin);
    }

    /**
     * Logs the call on a new background thread, then dials. With no property id the log is a
     * support call; otherwise it is a phone call carrying the property id and tracking type.
     * ACTION_CALL places the call without the dialer asking for confirmation, which Android allows
     * only with the CALL_PHONE permission. When isCallAvailable reports false, the number is shown
     * in a dialog instead.
     */
    public static void doPhoneCall(final String number, final String propid,
                                   final Activity parent, BrandingInformation _brandConfig,
                                   String message, String title, String trackingType, String origin) {
        final BrandingInformation brandInfoFinal = _brandConfig;
        final LogProvider logger = new LogProvider(
                parent.getApplicationContext());

        // The logger thread runs apart from the dial, so the call starts even if logging is slow
        // or fails.
        Thread loggerthread = new Thread() {
            public void run() {
                if (propid == null) {
                    logger
                            .LogSupportCall(number, brandInfoFinal != null ? brandInfoFinal
                                    .getBrandCode() : null,origin);
                } else {
                    logger.LogPhoneCall(number, propid, trackingType,
                            brandInfoFinal != null ? brandInfoFinal.getBrandCode() : null,origin);
                }
            }
        };
        if (loggerthread != null && !loggerthread.isAlive()) {

            loggerthread.start();
        }
        boolean callFlag = isCallAvailable(parent.getApplicationContext());
         if(callFlag) {
            FlurryLogger.logFlurryEvent("01-Contact By Screen",
                    "Call", "Call Accepted");
            Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + number));

            parent.startActivity(dial);
        }else
            showPhoneNumberDisplayDialog(number, parent);


    }

    /**
     * Replaces every '#' in the call_block_text string with the number; a null number leaves the
     * '#' placeholders in the message. Because the dialog is non-cancelable, only its OK button
     * closes it.
     */
    public static void showPhoneNumberDisplayDialog(final String number,
                                                    Activity parent) {
        OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        AlertDialog.Builder winAlert = new AlertDialog.Builder(parent)
                .setCancelable(false);
        String tMsg = parent.getString(R.string.call_block_text);
        if (tMsg != null && number != null) {
            tMsg = tMsg.replace("#", number);
        }

        winAlert.setMessage(tMsg);
        winAlert.setTitle("Make a phone call");
        winAlert.setNeutralButton("OK", cancelListener);
        winAlert.create().show();
    }

    public static boolean isRatingAvailable(Activity act) {
        String version = ProjectUtil.getAppVersion(act);
        String rversion = readPrefStringParam(act, ProjectUtil.PREFRATED_VERSION);
        if (version.equalsIgnoreCase(rversion)) {
        }
        return false;
    }

    /**
     * Reads the EditText, trims surrounding whitespace and writes the trimmed text back into the
     * field, so the user sees the change: "  12 Main  " becomes "12 Main". A null field yields an
     * empty string.
     */
    public static String textFromEntry(EditText entry) {
        String text = null;
        if (entry == null) {
            text = "";
        } else {

            Editable e = entry.getText();
            int len = e.length();
            char[] t = new char[len];
            e.getChars(0, len, t, 0);
            text = new String(t).trim();
            entry.setText(text);
        }
        return text;
    }

    /**
     * Removes only the stored user number (PREFUSERID) and leaves the other preferences.
     */
    public static void clearEnteredNumber(Activity parent) {
        SharedPreferences prefhandle = parent.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.remove(PREFUSERID);
        ed.commit();
    }

    /**
     * Copies saLocation into the SearchProvider's advanced search parameters: state, city, number,
     * street and zip. Each missing or blank field is written as an empty string rather than
     * skipped, so values from an earlier search cannot carry over.
     */
    public static void loadSearchParams(Context c) {
        SearchProvider _server = SearchProvider.getInstance();
        String state = saLocation.getState();
        if (state != null && state.length() > 0) {
            _server.setAdvancedSearchParams("state",
                    state);
        } else {
            _server.setAdvancedSearchParams("state", "");
        }
        String city = saLocation.getCity();
        if (city != null && city.length() > 0) {
            _server
                    .setAdvancedSearchParams("city",
                            city);
        } else {
            _server.setAdvancedSearchParams("city", "");
        }
        String addr = saLocation.getStreet();
        if (addr != null && addr.trim().length() > 0) {
            String number;
            String street;
            String[] addrArray = null;
            if (addr != null && addr.trim().length() > 0) {
                // The street is split on single spaces. A numeric first word becomes the house
                // number and is removed from the text, so "123 Main St" gives number "123" and
                // street " Main St", keeping its leading space. A first word that is not all
                // digits gives number "0" and the whole text as the street.
                addrArray = addr.split(" ");
            }
            number = "";
            street = "";
            if (addrArray != null && addrArray.length > 0) {
                if (addrArray[0].matches("^\\d+$")) {
                    number = addrArray[0];
                } else {
                    number = "0";
                }
                if (addrArray[0].matches("^\\d+$")) {
                    street = addr.replace(addrArray[0], "");
                } else {
                    street = addr;
                }
            }
            _server.setAdvancedSearchParams("number",
                    number);
            _server.setAdvancedSearchParams("street",
                    street);
        } else {
            _server.setAdvancedSearchParams("street",
                    "");
            _server.setAdvancedSearchParams("number",
                    "");
        }
        String zip = saLocation.getZip();
        if (zip != null && zip.trim().length() > 0) {
            _server.setAdvancedSearchParams("zip", zip);
        } else {
            _server.setAdvancedSearchParams("zip", "");
        }
    }

    /**
     * Wraps the two parallel arrays into PopupMenuItems and shows them with the overload below.
     * imageRes must be at least as long as text, or ArrayIndexOutOfBoundsException is thrown. The
     * type 0 given to each item plays no part in this dialog.
     */
    public static void displayViewTypes(final String title, final int displayView, final Activity act, String[] text, int[] imageRes, OnClickListener listener) {
        PopupMenuItem[] hvTypes = new PopupMenuItem[text.length];
        for (int i = 0; i < text.length; i++) {
            hvTypes[i] = new PopupMenuItem(text[i], imageRes[i], 0);
        }
        displayViewTypes(title,displayView,act,hvTypes,listener);
    }

    /**
     * Shows a non-cancelable list dialog in which the entry at index displayView is bold and every
     * entry has its icon on the left. listner receives the clicked index, and Cancel only closes
     * the dialog.
     */
    public static void displayViewTypes(final String title, final int displayView, final Activity act, final PopupMenuItem[] hvTypes, OnClickListener listner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setCancelable(false);
        builder.setTitle(title);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("Cancel", null);
        ArrayAdapter<PopupMenuItem> listAdapter = new ArrayAdapter<PopupMenuItem>(
                act, android.R.layout.select_dialog_item,
                android.R.id.text1, hvTypes) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                if (position == displayView) tv.setTypeface(Typeface.DEFAULT_BOLD);
                else tv.setTypeface(Typeface.DEFAULT);
                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(hvTypes[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels, rounding half up: at density 2.0 this is (int)(10 +
                // 0.5) = 10, and at 1.5 it is (int)(7.5 + 0.5) = 8.
                int dp5 = (int) (5 * act.getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };
        builder.setAdapter(listAdapter,listner);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the API base URL held statically in DataProvider.
     */
    public static String getAPIServiceURL(Context c) {
        return DataProvider.api_server_url;
    }

    /**
     * Process-wide cache of the device guid, filled lazily by getGuid or replaced by getGuid(act,
     * true).
     */
    private static String guid = null;

    /**
     * Reads the guid preference once and caches it; while the preference is missing, the cache
     * stays null and the next call reads again.
     */
    public static String getGuid(AppActivity act) {
        if (guid == null) {
            guid = readPrefStringParam(act.getApplicationContext(), GUID_PARAM_NAME);
        }
        return guid;
    }

    /**
     * With loadFresh, the guid file on external storage replaces the cache first. A value found
     * there is returned as is. When the file is missing the read gives null, and getGuid falls
     * back to the preference, so the stored file takes priority over the preference.
     */
    public static String getGuid(AppActivity act, boolean loadFresh) {
        if (loadFresh) {
            guid = readGuidFromExternalStorage(act);
        }
        return ProjectUtil.getGuid(act);
    }

    /**
     * Startup sequence. Crash reporting is set up before initParams, so failures there can reach
     * Crashlytics when it is enabled. initParams sets APPLICATION_STATE to "RUNNING", and the
     * assignment after it leaves "INITIALIZED"; isAppDestroyed only checks that the state is
     * non-null.
     */
    public static void initApp(AppActivity activity) {
        ProjectUtil.initCrashLytics(activity);
        ProjectUtil.initParams(activity);
        DataProvider.APPLICATION_STATE = "INITIALIZED";
    }

    /**
     * Any exception from starting Fabric is logged and swallowed, so startup continues without
     * crash reporting.
     */
    public static void initCrashLytics(AppActivity activity) {
        try {
            if (BuildConfig.enableCrashlytics) {
                Fabric.with(activity, new Crashlytics());
            }
        } catch (Exception e) {
            Log.e("AppLauncher", e.getMessage(), e);
        }
    }

    /**
     * Loads everything the rest of the app reads statically, in dependency order: sizing for the
     * home template, the signature id, the SearchProvider singleton and data dictionary, client
     * URL variables, context, density and placeholder bitmaps, and then the database. The version
     * check needs the database instance created just before it.
     */
    public static void initParams(AppActivity activity) {
        ProjectUtil.initilizeSize(activity.getString(R.string.home_template));
        ProjectUtil.loadSigAppId(activity);
        Context appContext = activity.getApplicationContext();
        Resources res = activity.getResources();
        // Obtained with the application context and handed to DataFacade.
        SearchProvider server = SearchProvider.getInstance(appContext);
        DataFacade.setDataObj(server);
        DataDictionary.initiate();
        // replaceclientVaiables substitutes "{protocol}" in URLs with the package name registered
        // here.
        DataProvider.clientVariables.put("{protocol}", appContext.getPackageName());
        ServerCache.clearURLsCash();
        ProjectUtil.SCHEMA_VERSION = activity.getString(R.string.schema);
        ProjectUtil.appContext = appContext;
        ProjectUtil.SCALE = res.getDisplayMetrics().density;
        // Decoded once here and kept in static fields for the life of the process.
        ProjectUtil.RES_DOWNLOADING = BitmapFactory.decodeResource(res, R.drawable.downloading_new);
        ProjectUtil.NO_PHOTO = BitmapFactory.decodeResource(res, R.drawable.no_photo);
        // Creates the default database helper; the version check below calls getDefaultInstace, so
        // this step must come first.
        DBhelper.instanciateDefaultInstace(activity);
        // On a first run the stored code is 0; after an update it is the previous code, say 41
        // against a manifest code of 42. Both cases clear the SQL cache and then store the new
        // code. Because the reset comes first, a crash between the two steps repeats the reset on
        // the next launch.
        if (ProjectUtil.isNewVersion(appContext)) {
            DBhelper.getDefaultInstace().resetSQLCache();
            ProjectUtil.syncVersionCode(activity);
        }

        // -1 marks a default view that was never saved. In that case the default_view resource is
        // stored, and it must parse as an integer or parseInt throws NumberFormatException.
        int defaultView = ProjectUtil.readPrefIntParam(activity, "default_view_new", -1);
        if (defaultView == -1) {
            ProjectUtil.updatePrefIntParam(activity, "default_view_new", Integer.parseInt(activity.getString(R.string.default_view)));
        }
        DataProvider.APPLICATION_STATE = "RUNNING";
        // A saved agent id becomes the "{AGENTID}" client variable used in URL substitution.
        String agentId = readPrefStringParam(activity, AGENT_ID);
        if (agentId != null) {
            DataProvider.clientVariables.put("{AGENTID}", agentId);
        }
        startCrashLogging(activity);
    }

    /**
     * Installs a CrashReporter that wraps whatever default handler is current. Each call captures
     * the handler in place at that moment, so calling this again wraps the previous CrashReporter
     * as well.
     */
    protected static void startCrashLogging(AppActivity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        CrashReporter cr = new CrashReporter(Thread.getDefaultUncaughtExceptionHandler(), cm, activity.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(cr);
    }

    /**
     * Shows the five area views with defaultValue checked. Choosing the entry equal to
     * areaViewDataType only closes the dialog; any other choice starts that view and logs it. Sale
     * and rent copy saLocation into the search parameters and open a search of type 11. Pictures
     * and wiki open the web view on server pages, and stats opens the group menu screen.
     */
    public static void displayAreaViewDialog(final Activity c, int defaultValue, final int displayView) {
        final String[] items = {"Homes For Sale", "Rentals", "Pictures", "Wikipedia", "Stats"};
        AlertDialog.Builder builder = new AlertDialog.Builder(c)
                .setCancelable(false);
        builder.setTitle("Area Overview");
        builder.setIcon(R.drawable.area);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("Cancel", null);
        builder.setSingleChoiceItems(items, defaultValue,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.cancel();
                        if (areaViewDataType != item) {
                            String serverURL = DataProvider.getBaseURL();
                            StringBuilder finURL = new StringBuilder();
                            switch (item) {
                                case ProjectUtil.HOMES_FOR_SALE: {
                                    SearchProvider _server = SearchProvider.getInstance();
                                    // loadSearchParams runs before the application is switched and
                                    // the search opens, so the search starts from the current
                                    // saLocation.
                                    loadSearchParams(c);
                                    if (_server != null) {
                                        _server.setApplication("FOR_SALE");
                                    }
                                    setAreaViewDataType("FOR_SALE");
                                    callSearchResults(c, 11, displayView);
                                    break;
                                }
                                case ProjectUtil.HOMES_FOR_RENT: {
                                    SearchProvider _server = SearchProvider.getInstance();
                                    loadSearchParams(c);
                                    if (_server != null) {
                                        _server.setApplication("FOR_RENT");
                                    }
                                    setAreaViewDataType("FOR_RENT");
                                    callSearchResults(c, 11, displayView);
                                    break;
                                }
                                case ProjectUtil.PANORAMIA_PICS: {
                                    setAreaViewDataType("PANORAMIO");
                                    // The URL is the base URL, the page name, ";jsessionid=" plus
                                    // the session id, then saLocation as query text and the screen
                                    // size, for example
                                    // ...Panoramio.jsp;jsessionid=S?<location>&width=720&height=1280.
                                    // encode then escapes spaces and the other characters it
                                    // handles.
                                    finURL.append(serverURL).append("Panoramio.jsp;jsessionid=").append(DataProvider._jsessionid).
                                            append("?").append(
                                            saLocation.toURLString()).append(
                                            "&width=").append(DEVICE_WIDTH).append(
                                            "&height=").append(DEVICE_HEIGHT);
                                    Intent webview = new Intent();
                                    webview.setClassName(c, ProjectUtil.getWebViewActivityClass());
                                    webview.putExtra("url", ProjectUtil.encode(finURL.toString()));
                                    webview.putExtra("popup", "true");
                                    webview.putExtra("area", true);
                                    // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
                                    // web view activity in the task instead of stacking another
                                    // one on top.
                                    webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    c.startActivity(webview);
                                    break;
                                }
                                case ProjectUtil.WIKIPEDIA: {
                                    setAreaViewDataType("WIKI");
                                    finURL.append(serverURL).append("Wiki.jsp;jsessionid=").append(DataProvider._jsessionid).append(
                                            "?").append(saLocation.toURLString())
                                            .append("&width=").append(DEVICE_WIDTH).append(
                                                    "&height=").append(ProjectUtil.DEVICE_HEIGHT);
                                    Intent webview = new Intent();
                                    webview.setClassName(c, ProjectUtil.getWebViewActivityClass());
                                    webview.putExtra("url", ProjectUtil.encode(finURL.toString()));
                                    webview.putExtra("popup", "true");
                                    webview.putExtra("area", true);
                                    webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    c.startActivity(webview);
                                    break;
                                }
                                // Statistics open the group menu activity by class name and build
                                // no URL.
                                case ProjectUtil.AREA_STATS: {
                                    setAreaViewDataType("STATS");
                                    Intent restart = new Intent();
                                    restart.setClassName(c, "com.lorranix.android.results.GroupMenu");

                                    restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    c.startActivity(restart);
                                    break;

                                }
                            }
                            // The label logged is taken from items by the same index that chose
                            // the branch.
                            logAreaFlurryEvent(c, items[item]);
                        }
                    }

                    private void logAreaFlurryEvent(Activity c, String item) {
                        FlurryLogger.logFlurryEvent("01-Area", "Selected",
                                item);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Escapes only space, '[', ']', newline and '#' with their percent codes, so "a b#c" becomes
     * "a%20b%23c". '%' is left alone, so existing escapes survive, and null returns null.
     */
    public static String encode(String url) {
        if (url == null) return null;
        String rval = url;
        rval = rval.replace(" ", "%20");
        rval = rval.replace("[", "%5B");
        rval = rval.replace("]", "%5D");
        rval = rval.replace("\n", "%0A");
        rval = rval.replace("#", "%23");
        return rval;
    }

    /**
     * Loads the id lazily on first use; a null context returns whatever is cached, which may still
     * be 0.
     */
    public static int getSignatureAppId(Context c) {
        if (signatureAppId == 0 && c != null) {
            loadSigAppId(c);
        }
        return signatureAppId;
    }

    /**
     * The stored preference wins. When it is 0 (missing), the signature_app_id string resource is
     * parsed and persisted so later launches read the preference. A resource that is not an
     * integer throws NumberFormatException, and a resource of "0" leaves the id at 0, so this path
     * runs again on each call.
     */
    public static void loadSigAppId(Context c) {
        signatureAppId = readPrefIntParam(c, ProjectUtil.SIG_APPID_PARAM);
        if (signatureAppId == 0) {
            String sid = c.getString(R.string.signature_app_id);
            if (sid != null) {
                signatureAppId = Integer.parseInt(sid);
                updatePrefIntParam(c, ProjectUtil.SIG_APPID_PARAM,
                        signatureAppId);
            }
        }
    }

    /**
     * Parses XML text into a Response with the Simple XML Persister and flags its menu groups. Any
     * parse error is logged and null is returned, so callers must handle null. getBytes uses the
     * platform default charset, which is UTF-8 on Android and matches the encoding the built-in
     * menu strings declare.
     */
    public static Response bypassServerAction(String menuString) {
        InputStream serverResponse = new ByteArrayInputStream(
                menuString.getBytes());
        Response response;
        Serializer serializer = new Persister();
        try {
            response = serializer.read(Response.class, serverResponse);
            rePhraceResponse(response);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = null;
        }
        return response;
    }

    /**
     * Handles a null response, a missing main menu or a missing menu without error; otherwise
     * marks group menus from the top menu down.
     */
    public static void rePhraceResponse(Response response) {
        if (response != null) {
            Menu menu = null;
            MainMenu mm = response.getMainMenu();
            if (mm != null) {
                menu = mm.getMenu();
            }
            if (menu != null) {
                markMenuGroup(menu);
            }
        }
    }

    /**
     * Recurses depth-first. Each item's child menu is processed before the item itself is checked,
     * and the first MENU_GROUP item found (case-insensitive) sets this menu's type to 1 and stops
     * the loop, so submenus of later siblings are not visited. With areaOverviewMenu, the Area
     * Overview submenu is walked, then the top menu is marked, and the Area Schools submenu is
     * skipped.
     */
    public static void markMenuGroup(Menu menu) {
        if (menu != null) {
            List<MenuItem> items = menu.getMenuItems();
            if (items != null) {
                for (MenuItem item : items) {
                    Menu m = item.getMenu();
                    markMenuGroup(m);
                    String menutype = item.getMenuType();
                    if ("MENU_GROUP"
                            .equalsIgnoreCase(menutype)) {
                        menu.setMenuType(1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Error dialog titled with the error_title string; with goBack set, the activity finishes when
     * OK is pressed.
     */
    public static void doAlertDialog(String msg, Activity handle, boolean goBack) {
        String title = handle.getString(R.string.error_title);
        doAlertDialog(msg, title, handle, goBack);
    }

    /**
     * Builds the OK listener that cancels the dialog and, when goBack is set, finishes handle.
     */
    public static void doAlertDialog(String msg, final String title, final Activity handle, final boolean goBack) {
        OnClickListener okListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (goBack) {
                    handle.finish();
                }
            }
        };
        ProjectUtil.doAlertDialog(msg, title, handle, okListener);
    }

    /**
     * Error-titled dialog with a caller-supplied OK listener; a null listener still closes the
     * dialog on OK.
     */
    public static void doAlertDialog(final String msg, Activity handle, OnClickListener okListener) {
        String title = handle.getString(R.string.error_title);
        ProjectUtil.doAlertDialog(msg, title, handle, okListener);
    }

    /**
     * Two-button variant: OK (neutral) and Cancel (negative) run their listeners, and the back key
     * does not dismiss the dialog because it is non-cancelable.
     */
    public static void doAlertDialog(final String msg, final String title,
                                     final Activity handle, OnClickListener okListener,
                                     OnClickListener cancelListener) {
        AlertDialog.Builder winAlert = new AlertDialog.Builder(handle)
                .setCancelable(false);
        winAlert.setIcon(R.drawable.icon);
        winAlert.setTitle(title);
        winAlert.setMessage(msg);

        winAlert.setNeutralButton("OK", okListener);
        winAlert.setNegativeButton("Cancel", cancelListener);
        winAlert.setCancelable(false);
        winAlert.create().show();
        Log.i("App Status", "Alert showed");
    }

    /**
     * Single-button variant that the other doAlertDialog overloads end in.
     */
    public static void doAlertDialog(final String msg, final String title,
                                     final Activity handle, OnClickListener okListener) {
        AlertDialog.Builder winAlert = new AlertDialog.Builder(handle)
                .setCancelable(false);
        winAlert.setIcon(R.drawable.icon);
        winAlert.setTitle(title);
        winAlert.setMessage(msg);

        winAlert.setNeutralButton("OK", okListener);
        winAlert.setCancelable(false);
        winAlert.create().show();
        Log.i("App Status", "Alert showed");

    }

    /**
     * Blanks every field with an empty string rather than null, so loadSearchParams then sends
     * empty values.
     */
    public static void clearSALocationParams() {
        saLocation.setLat("");
        saLocation.setLon("");
        saLocation.setCity("");
        saLocation.setStreet("");
        saLocation.setCity("");
        saLocation.setState("");
        saLocation.setZip("");
        saLocation.setDisplayAddress("");
    }

    /**
     * Copies field by field into the shared saLocation object instead of replacing it, so existing
     * references stay valid; a null address throws NullPointerException.
     */
    public static void copyToSALocationParams(Address a) {
        saLocation.setLat(a.getLat());
        saLocation.setLon(a.getLon());
        saLocation.setCity(a.getCity());
        saLocation.setStreet(a.getStreet());
        saLocation.setCity(a.getCity());
        saLocation.setState(a.getState());
        saLocation.setZip(a.getZip());
        saLocation.setDisplayAddress(a.getDisplayAddress());
    }

    /**
     * Returns the manifest versionName, or "0" when the package lookup fails.
     */
    public static String getAppVersion(Context ctx) {
        String strVersion = "0";
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            strVersion = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return strVersion;
    }

    /**
     * Returns the manifest versionCode, or 0 when the lookup fails; getManifestVersionCode gives
     * the same value without logging the failure.
     */
    public static int getAppVersionCode(Context applicationContext) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(
                    applicationContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return versionCode;
    }

    public static void openBrowser(Activity context, String url) {
        if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
            url = HTTP + url;
        }
        url = ProjectUtil.replaceclientVaiables(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // only the host is logged, the URL may carry the session ticket
        Log.i("URL", String.valueOf(intent.getData().getHost()));
        ProjectUtil.showIntentOptions(context, "Choose browser", intent, false);
    }

    /**
     * Contact dialog with no request type.
     */
    public static void displayContactDialog(Activity c,
                                            BrandingInformation binfo, AbstractPlace p, String origin) {
        ProjectUtil.displayContactDialog(c, binfo, p, null, origin);
    }

    /**
     * Gathers phone and email from the branding data and shows a bottom sheet with a header and
     * one row per available contact method. At brand level 4 the agent's contact info supplies the
     * phone, an email override and the text option; at other levels the brand number and email are
     * used. With no phone or email, the header shows a message instead of the agent. A click on a
     * row calls emailRealtor, doPhoneCall or contactThroughSMS.
     */
    public static void displayContactDialog(final Activity c, final BrandingInformation binfo, final AbstractPlace p, final String requestType, final String origin) {

        ArrayList<PopupMenuItem> contactOptions = new ArrayList<PopupMenuItem>();
        String titleMessage = null;
        ContactInfo cinfo = null;
        if (binfo != null) {
            cinfo = binfo.getContactInfo();
        }
        String agentNumber = null;
        String agentEmail = null;
        // Level 4 is the agent level, and only then are the agent's phone and email read from the
        // contact info.
        if (binfo != null && binfo.getBrandLevel() == 4) {
            agentNumber = cinfo != null ? cinfo.getPhone() : null;
            agentEmail = cinfo != null ? cinfo.getEmail() : null;
        }
        String email = binfo != null ? binfo.getEmail() : null;
        // Phone priority: the agent number, then the brand number, then null.
        String phone = agentNumber != null ? agentNumber
                : (binfo != null ? binfo.getBrandNumber()
                : null);
        final String brname = binfo != null ? binfo.getBrandName() : null;
        // The XML email is tried only when getEmail gave none, and a non-empty agent email then
        // replaces it; the agent email is not applied when getEmail already returned a value.
        if (email == null && binfo != null && binfo.getBrinfoXmlObject() != null) {
            email = binfo.getBrinfoXmlObject().getEmail();
            if (agentEmail != null
                    && agentEmail.length() > 0)
                email = agentEmail;
        }
        // Non-property places, and null, report property id "0".
        final String propId = (p != null && p instanceof Property) ? ((Property) p)
                .getPropertyId() : "0";
        final String number = phone;
        // Rows are added in the order call, email, text, and the click handler maps list positions
        // back through this same array.
        if (number != null && number.length() > 0) {
            contactOptions.add(new PopupMenuItem("Call to See",
                    R.drawable.call_broker_v2, PopupMenuItem.TYPE_CALL));
        }
        if (email != null && email.length() > 0) {
            contactOptions.add(new PopupMenuItem("Email for Info",
                    R.drawable.email_broker_v2, PopupMenuItem.TYPE_EMAIL));
        }
        // number can be non-null only when binfo is non-null, so this getBrandLevel call never
        // sees a null binfo.
        if (number != null && number.length() > 0 && binfo.getBrandLevel() == 4) {
            contactOptions.add(new PopupMenuItem("Text for Info",
                    R.drawable.text_broker_v2, PopupMenuItem.TYPE_TEXT));
        }
        // With no rows, the header shows this text; when contact info exists, its message replaces
        // this text further down.
        if (contactOptions.size() < 1) {
            titleMessage = "No contact information available.";
        }

        final PopupMenuItem[] items = new PopupMenuItem[contactOptions.size()];
        contactOptions.toArray(items);
        String agentName = null, companyName = null;
        String agentPhotoURL = null;
        if (cinfo != null) {
            AgentPhoto photo = cinfo.getAgentPhoto();

            agentPhotoURL = photo != null ? photo.getImageURL() : null;
            if (agentPhotoURL != null) {
                // Appends the photo's last-modified value so the URL changes when the photo does:
                // ".../photo.jpg" becomes ".../photo.jpg?timestamp=T", and a URL that already
                // holds '?' gets '&' instead.
                agentPhotoURL += (agentPhotoURL.contains("?") ? "&" : "?") + "timestamp=" + photo.getLastModifed();
            }
            agentName = cinfo.getName();
            titleMessage = cinfo.getMessage();
            companyName = cinfo.getCompanyName();
        }
        agentName = agentName != null ? agentName : brname;

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(c);
        final View contactPopupView = View.inflate(c, R.layout.contact_title_view_v2, null);
        // titleMessage decides the header mode: either message text with the name and photo
        // hidden, or the agent photo, name and company.
        final boolean isTitleMsg = titleMessage != null;
        final String propIdFinal = propId;
        final String agentPhoneNumberFinal = number;
        final View headerView = View.inflate(c, R.layout.contact_popup_header, null);
        if (!isTitleMsg) {
            AQuery aq = new AQuery(headerView);
            if (agentPhotoURL != null) {
                // Requests an 80 dp square, so at density 2.0 the URL gains height=160&width=160;
                // AQuery's two true flags turn on its memory and file caches.
                agentPhotoURL += (agentPhotoURL.contains("?") ? "&" : "?") + "height=" + getPixels(80) + "&width=" + getPixels(80);
                Log.i("URL", agentPhotoURL);
                aq.id(R.id.agentPhoto).image(agentPhotoURL, true, true);
            } else {
                aq.id(R.id.agentPhoto).image(R.drawable.no_agent_photo);
            }
        }
        ((TextView) headerView.findViewById(R.id.agentName)).setText(agentName);

        if (isTitleMsg) {
            ((TextView) headerView.findViewById(R.id.subText)).setText(titleMessage);
            headerView.findViewById(R.id.subText).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.agentName).setVisibility(View.GONE);
            headerView.findViewById(R.id.agentPhoto).setVisibility(View.GONE);
        } else {
            if (companyName != null) {
                ((TextView) headerView.findViewById(R.id.subText)).setText(companyName);
                headerView.findViewById(R.id.subText).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.subText).setVisibility(View.GONE);
            }
            headerView.findViewById(R.id.agentName).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.agentPhoto).setVisibility(View.VISIBLE);
        }
        ListView options = (ListView) contactPopupView
                .findViewById(R.id.contactOptions);
        // The header takes list position 0, so each row's position is one more than its index into
        // items, and the click handler below subtracts 1.
        options.addHeaderView(headerView);
        ArrayAdapter<PopupMenuItem> adapter = new ArrayAdapter<PopupMenuItem>(c,
                R.layout.simple_image_text_item, R.id.textView1, items) {

            // Each row is a single line ending in an ellipsis, with its icon shown only when an
            // icon id is set.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(R.id.textView1);
                tv.setSingleLine();
                tv.setEllipsize(TruncateAt.END);
                int imageId = items[position].icon;
                ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
                // Icon ids are resource ids, so a value of 0 or less hides the image view.
                if (imageId > 0) {
                    iv.setImageResource(imageId);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                // Indents each row's icon by a quarter of DEVICE_WIDTH, which is 180 pixels on a
                // 720-pixel-wide screen and 0 while the width is unset.
                lp.setMargins(DEVICE_WIDTH / 4, 0, 0, 0);
                return v;
            }
        };
        options.setAdapter(adapter);
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1)
                    return;
                PopupMenuItem pmi = items[position - 1];
                bottomSheetDialog.cancel();
                switch (pmi.type) {
                    case PopupMenuItem.TYPE_EMAIL:
                        // The address is looked up again at click time from binfo: its email, or
                        // else the XML object's email.
                        String email = binfo != null ? binfo.getEmail() : null;
                        if (email == null && binfo.getBrinfoXmlObject() != null)
                            email = binfo.getBrinfoXmlObject().getEmail();
                        ProjectUtil.emailRealtor(c, p, requestType, email, propIdFinal, binfo, origin);
                        break;
                    case PopupMenuItem.TYPE_CALL:
                        // Calls the number chosen when the dialog was built, with the property id
                        // or "0".
                        ProjectUtil.doPhoneCall(agentPhoneNumberFinal, propIdFinal, c, binfo, origin);
                        break;
                    case PopupMenuItem.TYPE_TEXT:
                        ProjectUtil.contactThroughSMS(propIdFinal, c, binfo, origin);
                        break;
                }

            }
        });
        options.setFooterDividersEnabled(true);
        contactPopupView.findViewById(R.id.cancelContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
            }
        });
        bottomSheetDialog.setContentView(contactPopupView);
        // The sheet's parent exists only after setContentView, so this lookup must follow it. A
        // 2000-pixel peek height shows up to that much of the sheet at once instead of a short
        // peek.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) contactPopupView.getParent());
        bottomSheetBehavior.setPeekHeight(2000);
        bottomSheetDialog.show();

    }

    /**
     * True when the GPS provider is enabled in the system settings; it does not check for a
     * current fix.
     */
    public static boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Non-cancelable prompt whose Yes button opens the system location settings; Cancel just
     * closes it.
     */
    public static void showGPSDisabledAlertToUser(final Activity parent) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent);
        alertDialogBuilder.setMessage(parent.getResources().getString(R.string.no_gps)).setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        parent.startActivity(callGPSSettingIntent);
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Opens the in-app lead form through an implicit intent with action "ContactForm", categorised
     * by lead form template and package name, and passes the recipient, origin, brand code,
     * request type and property id. Any exception on the way, such as no activity matching those
     * categories or a null binfo, falls back to openDefaultEmailClient.
     */
    public static void emailRealtor(Activity c, AbstractPlace p,
                                    String requestType, String email, String propId, BrandingInformation binfo, String origin) {

        final String brname = binfo != null ? binfo.getBrandName() : null;
        final Intent contactIntent = getIntentForFilterString(c, "ContactForm", null);
        CrashReporter.logCrashLyticsLog("Email Realtor");
        try {
            String leadtFormTemplate = null;
            Response res = SearchProvider.getInstance().getLoginServerResp();
            AppConfig ac = null;
            if (res != null) {
                ac = res.getAppConfig();
            }
            ContactInfo cinfo = null;
            if (binfo != null) {
                cinfo = binfo.getContactInfo();
            }
            // At agent level, the lead form type comes from the agent's contact info.
            if (binfo.getBrandLevel() == 4) {

                leadtFormTemplate = cinfo != null ? cinfo.getLeadFormType() : null;

            }
            // Fallback: LEAD_FORM_TYPE from the server app config, or "0" when there is no login
            // response.
            if (leadtFormTemplate == null || leadtFormTemplate.length() < 1) {
                leadtFormTemplate = ac != null ? ac.getValue("LEAD_FORM_TYPE") : "0";
            }
            // An activity matches only if its filter declares every category on the intent, so the
            // target needs both the template category and the package category.
            contactIntent.addCategory(leadtFormTemplate);
            contactIntent.addCategory(c.getPackageName());
            contactIntent.putExtra("to", email);
            contactIntent.putExtra("origin", origin);
            contactIntent.putExtra("brandCode", binfo.getBrandCode());
            contactIntent.putExtra("requestType", requestType);
            if (propId != null) {
                contactIntent.putExtra("propid", propId);
            }
            c.startActivity(contactIntent);
            // Logged only after startActivity has returned without throwing.
            ProjectUtil.logLeadForm(c, brname);
        } catch (Exception e) {

            ProjectUtil.openDefaultEmailClient(c, p, requestType, email, propId, brname);
        }

    }

    /**
     * Asks the server for the SMS body for this property (or for none) and this brand, then opens
     * the SMS app addressed to the contact phone. Nothing happens when no SearchProvider instance
     * exists or the server returns no response.
     */
    public static void textRealtor(Activity c, final String propId, BrandingInformation binfo, String origin) {

        final String brname = binfo != null ? binfo.getBrandName() : null;
        ContactInfo contactInfo = binfo != null ? binfo.getContactInfo() : null;
        String contactNumber = null;
        if (contactInfo != null) {
            contactNumber = contactInfo.getPhone();
        }
        CrashReporter.logCrashLyticsLog("Text Realtor");
        final SearchProvider server = SearchProvider.getInstance();
        if (server != null) {
            final BrandingInformation binfoFinal = binfo;
            final String smsNumber = contactNumber;
            // smsText is filled by doSearch and read by doneLoading, so the SMS app opens only
            // when a message came back.
            SearchRunnable smsContentThread = new SearchRunnable(c) {
                SMSMessage smsText = null;

                protected void doSearch() {
                    Response res = null;
                    // An empty property id is sent as null, the same as no property.
                    if (propId != null && propId.length() > 0) {
                        res = server.getTextBroker(propId,
                                binfoFinal.getBrandCode(), smsNumber, origin);
                    } else {
                        res = server.getTextBroker(null, binfoFinal.getBrandCode(),
                                smsNumber, origin);
                    }
                    if (res != null) {
                        smsText = res.getSmsMessage();
                        ProjectUtil.logTextRealtor(c, brname);
                    }

                }

                @Override
                protected void doneLoading() {
                    if (smsText != null) {
                        ProjectUtil.sendSMS(c, smsText.getBody(), smsNumber);
                    }
                }
            };
            smsContentThread.go();
        }
    }

    /**
     * Opens the app's own SendEmail activity. A property id is attached only when a place is given
     * and the id is longer than two characters, so the default "0" is left out.
     */
    private static void openDefaultEmailClient(Activity c,
                                               AbstractPlace p, String requestType, String email, String propId,
                                               String brname) {
        logEmailRealtor(c, brname);
        Intent emailIntent = new Intent();
        emailIntent.setClassName(c, "com.lorranix.android.util.SendEmail");
        emailIntent.putExtra("to", email);
        emailIntent.putExtra("requestType", requestType);
        if (p != null && propId.length() > 2) {
            emailIntent.putExtra("propid", propId);
        }
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(emailIntent);
    }

    /**
     * Each of these log helpers sends its events only when getEvent recognises the screen; on any
     * other screen nothing is logged.
     */
    private static void logLeadForm(Activity c, String brname) {
        String eventStr = getEvent(c);
        if (eventStr != null) {
            FlurryLogger
                    .logFlurryEvent(eventStr, "Contact Request Sent",
                            "Agent/Broker Lead form");
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Agent/Broker Lead form", eventStr);
            FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Agent/Broker Lead form", brname);
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Agent/Broker Lead form");
        }
    }

    private static void logEmailRealtor(Activity c, String brname) {
        String eventStr = getEvent(c);
        if (eventStr != null) {
            FlurryLogger.logFlurryEvent(eventStr,
                    "Contact Request Sent", "Email");
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Email", eventStr);
            FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Email", brname);
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Email");
        }
    }

    private static void logCallRealtor(Activity c, String brname) {
        String eventStr = getEvent(c);
        CrashReporter.logCrashLyticsLog("Call Realtor");
        if (eventStr != null) {
            FlurryLogger
                    .logFlurryEvent(eventStr, "Contact Request Sent", "Phone");
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Call", eventStr);
            FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Call", brname);
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Call");
        }
    }

    private static void logTextRealtor(Activity c, String brname) {
        String eventStr = getEvent(c);
        CrashReporter.logCrashLyticsLog("Call Realtor");
        if (eventStr != null) {
            FlurryLogger
                    .logFlurryEvent(eventStr, "Contact Request Sent", "Phone");
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Call", eventStr);
            FlurryLogger.logFlurryEvent("01 - Contact summary Linked/Brand Apps", "Call", brname);
            FlurryLogger.logFlurryEvent("01-Contact By Screen", "Summary", "Call");
        }
    }

    /**
     * The checks run in this order and the first match wins, so an activity implementing several
     * of these interfaces is counted as the earliest one.
     */
    private static String getEvent(Activity c) {
        String eventStr = null;
        if (c instanceof ISearchResultsList) {
            eventStr = "01-Search Results List View";
        } else if (c instanceof IResultDetail) {
            eventStr = "01-Property Details";
        } else if (c instanceof PhotoView) {
            eventStr = "01-Search results Photo/Gallery View";
        } else if (c instanceof ISearchResultsMap) {
            eventStr = "01-Search Results Map View";
        }
        return eventStr;
    }

    /**
     * Resolves a VIEW intent for a maps query URL against the installed apps; returns true when
     * some activity can handle it, and false on no match or any exception.
     */
    public static boolean isTurnByTurnNavAvailable(Activity c) {
        boolean available = false;
        try {
            String uri = "http://maps.google.com/maps?q=loc:";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setData(Uri.parse(uri));
            if (intent.resolveActivity(c.getPackageManager()) != null) {
                available = true;
            }
        } catch (Exception exc) {
            Log.e("ResultDetail", "Turn by Turn Navigation Acquisition failed", exc);
        }
        return available;
    }

    /**
     * Builds a '+'-joined address text and opens navigation with it. Null parts are skipped along
     * with their '+', so street "12 Elm", city "Springfield", state "IL" and zip "62701" give "12
     * Elm+Springfield+IL+62701".
     */
    public static void triggerNavigation(Activity act,
                                         AbstractPlace _currentProperty) {
        double lat = _currentProperty.getLatitude();
        double lon = _currentProperty.getLongitude();
        StringBuilder address = new StringBuilder();
        String street = _currentProperty.getStreet();
        address.append((street != null ? street + "+" : ""));
        String city = _currentProperty.getCity();
        address.append(city != null ? city + "+" : "");
        String state = _currentProperty.getState();
        address.append(state != null ? state + "+" : "");
        String zip = _currentProperty.getZip();
        zip = zip != null ? zip : "";
        address.append(zip);
        ProjectUtil.showNavigation(act, lat, lon, address != null ? address
                .toString() : null);
    }

    /**
     * Opens a maps query for the address. When no app resolves the intent, a toast says navigation
     * is unavailable, and an ActivityNotFoundException at launch is logged and shown as a toast
     * too.
     */
    public static void showNavigation(Activity act, double lat, double lon,
                                      String address) {
        String uri = "http://maps.google.com/maps?q=" + address;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.setData(Uri.parse(uri));
        try {
            if (intent.resolveActivity(act.getPackageManager()) != null) {
                act.startActivity(intent);
            } else {
                Toast.makeText(act, "Google Navigation is Not Available",
                        Toast.LENGTH_LONG).show();
            }
        } catch (android.content.ActivityNotFoundException aex) {
            Log.e("ResultDetail",
                    "Turn by Turn Navigation Launching failed", aex);
            Toast.makeText(act, "Navigation Not Available",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * synchronized, so two screens checking at the same time open the relaunch screen only once.
     * When the session id is null or empty and no check is running, it sets checkInProgress,
     * starts ErrorAction with the apology text and the login class as the next screen, and returns
     * true. Any other state returns false.
     */
    public synchronized static boolean reLaunchCheck(Context _parentHandle) {
        boolean check = true;
        Log.i("ProjectUtility", "Relaunch Check " + checkInProgress);
        if ((DataProvider._jsessionid == null || DataProvider._jsessionid
                .length() < 1) && !checkInProgress) {
            checkInProgress = true;
            Intent error = new Intent();
            error.setClass(_parentHandle, ErrorAction.class);
            error
                    .putExtra("message",
                            "We are sorry, but " + "the application was terminated " + "in "
                                    + "the background by "
                                    + "the system, "
                                    + "press OK to relaunch " + "the " + "application");
            error.putExtra("next", getLoginActionClass(_parentHandle.getApplicationContext()));
            _parentHandle.startActivity(error);
            Log.i("ProjectUtility", "Relaunch Check2 " + checkInProgress);
        } else {
            check = false;
        }
        return check;
    }

    /**
     * The app counts as destroyed only when APPLICATION_STATE is null; any set value, such as
     * "RUNNING" or "INITIALIZED", counts as alive.
     */
    public static boolean isAppDestroyed() {
        return null == DataProvider.APPLICATION_STATE;

    }

    public static boolean isAppKilled(Activity currentScreen) {
        if (ProjectUtil.isAppDestroyed()) {
            Intent loginIntent = new Intent();
            loginIntent.setClassName(currentScreen.getApplicationContext(), ProjectUtil
                    .getLoginActionClass(currentScreen.getApplicationContext()));
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DataProvider.APPLICATION_STATE = "KILLED";
            return false;
        }
        return false;
    }

    /**
     * Removes the user number, rating-nag flag and login count keys from PREFSNAME and leaves the
     * other preferences.
     */
    public static void clearAllData(Activity parent) {
        SharedPreferences prefhandle = parent.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefhandle.edit();
        ed.remove(PREFSNAME);
        ed.remove(PREFUSERID);
        ed.remove(PREFDISABLENAG);
        ed.remove(PREFLOGINCOUNT);
        ed.commit();
    }

    public static String getDevicePhoneNumber(Context c) {
        return "";

    }

    public static String getDeviceID(Context c) {
        return "";
    }

    /**
     * Stores PREFDISABLENAG as true.
     */
    public static void disableNagging(Activity parent) {
        SharedPreferences prefhandle = parent.getSharedPreferences(PREFSNAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefhandle.edit();
        e.putBoolean(PREFDISABLENAG, true);
        e.commit();
    }

    /**
     * Fully qualified login activity class from the app_login_class string; a null context gives
     * an empty name.
     */
    public static String getLoginActionClass(Context appContext) {
        return appContext != null ? appContext.getString(R.string.app_login_class) : "";
    }

    /**
     * Restarts at the login screen: CLEAR_TOP drops the activities above an existing login
     * activity, and then the current screen finishes.
     */
    public static void relaunchApp(AppActivity context) {
        Intent loginIntent = new Intent();
        loginIntent.setClassName(context.getApplicationContext(),
                ProjectUtil.getLoginActionClass(context.getApplicationContext()));
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(loginIntent);
        context.finish();
    }

    /**
     * Flattens a group menu by one level: each item is followed by its direct children and loses
     * its own submenu, so [A{a1, a2}, B] becomes [A, a1, a2, B], while deeper levels stay nested
     * inside the children. Only menus of type 1, as set by markMenuGroup, are changed, and the
     * done flag stops a second call from flattening again. An empty item list is left as it is but
     * still marked done.
     */
    public static void reOrganizeMenu(Menu menu) {
        List<MenuItem> newMenuItems = new ArrayList<MenuItem>();
        if (menu.getMenuType() == 1
                && !menu.isReorganizeDone()) {
            List<MenuItem> menuItems = menu.getMenuItems();
            Iterator<MenuItem> menuItemIt = menuItems.iterator();
            while (menuItemIt.hasNext()) {
                MenuItem item = menuItemIt.next();
                Menu submenu = item.getMenu();
                List<MenuItem> subMenuItem = null;
                item.setMenu(null);
                newMenuItems.add(item);
                subMenuItem = submenu != null ? submenu.getMenuItems() : null;
                Iterator<MenuItem> iterator = subMenuItem != null ? subMenuItem
                        .iterator() : null;
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        MenuItem submenuItem = iterator.next();
                        newMenuItems.add(submenuItem);
                    }
                }
            }
            if (newMenuItems != null && newMenuItems.size() > 0) {
                menu.setMenuItems(newMenuItems);
            }
            menu.setReorganizeDone(true);
        }
    }

    /**
     * Goes to the home screen through the implicit "Home" action, filtered by template and
     * package, and then finishes the caller. When the caller was launched by a VIEW intent,
     * setFlags replaces CLEAR_TOP with NEW_TASK.
     */
    public static void goHome(final Activity parent) {
        Intent goHome = new Intent("Home");
        goHome.addCategory(parent.getString(R.string.home_template));
        goHome.addCategory(parent.getPackageName());
        goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Intent.ACTION_VIEW.equalsIgnoreCase(parent.getIntent().getAction())) {
            goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        parent.startActivity(goHome);
        parent.finish();
    }

    public static void showHome(Activity parent, Uri uri) {
        showHomeWithTermsOfUse(parent, false, uri);
    }

    /**
     * Works like goHome, and also forwards a deep-link URI's query and full text as extras, plus
     * the showTerms flag under SHOW_TERMS_FLAG.
     */
    public static void showHomeWithTermsOfUse(Activity parent,
                                              boolean showTerms, Uri uri) {
        Intent homeIntent = new Intent("Home");
        if (uri != null) {
            homeIntent.putExtra("deeplinkparams", uri.getQuery());
            homeIntent.putExtra("url", uri.toString());
        }
        homeIntent.addCategory(parent.getString(R.string.home_template));
        homeIntent.addCategory(parent.getPackageName());
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Intent.ACTION_VIEW.equalsIgnoreCase(parent.getIntent().getAction())) {
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        homeIntent.putExtra(ProjectUtil.SHOW_TERMS_FLAG, showTerms);
        parent.startActivity(homeIntent);
        parent.finish();
    }

    /**
     * Returns the index of the first element equal to value, or 0 when there is no match or the
     * array is empty, so a miss looks like a match at position 0. getValuePos("b", {"a","b"}) is
     * 1, and getValuePos("z", {"a","b"}) is 0. A null value throws NullPointerException once the
     * array is non-empty.
     */
    public static int getValuePos(String value, String[] values) {
        if (values == null || values.length < 1) {
            return 0;
        }
        for (int pos = 0; pos < values.length; pos++) {
            if (value.equals(values[pos])) {
                return pos;
            }
        }
        return 0;
    }

    /**
     * Builds a support email with technical details (app version, ids from preferences, IP,
     * signature id, build, device and screen) and offers email apps for it. Agent status comes
     * from the first authentication action only: professional and authenticated gives "Yes",
     * professional but not authenticated gives "Logged Out", and otherwise "No".
     */
    public static void sendEmail(Activity activity, BrandingInformation _brandConfig) {
        boolean isHePro = false, isHeLoggedIn = false;
        Response res = SearchProvider.getInstance().getLoginServerResp();
        Authenticate aut = null;
        List<AuthenticationAction> list = null;
        AuthenticationAction authenticationAction = null;
        if (res != null) {
            aut = res.getAuthenticate();
        }
        list = aut != null ? aut.getAuthenticationActionList() : null;
        int count = list != null ? list.size() : 0;
        if (count > 0) {
            authenticationAction = list.get(0);
        }
        isHePro = authenticationAction != null ? authenticationAction.isProfessional() : false;
        isHeLoggedIn = authenticationAction != null ? authenticationAction.isAuthenticated() : false;
        String authStatus = isHePro ? isHePro && isHeLoggedIn ? "Yes" : isHePro && !isHeLoggedIn ? "Logged Out" : null
                : "No";


        Context c = activity
                .getApplicationContext();
        // These literals match GUID_PARAM_NAME, PHONE_PARAM_NAME, EMAIL_PARAM_NAME and PREFUSERID;
        // a missing value, like a missing IP, leaves its line out of the message.
        String guid = readPrefStringParam(c, "guid");
        String phone = readPrefStringParam(c, "phone");
        String email = readPrefStringParam(c, "email");
        String uid = readPrefStringParam(c, "sausernum");
        String ip = getLocalIpAddress();
        StringBuilder message = new StringBuilder();
        message.append("\n\n *** Technical Details ***");
        message.append("\n\n App Version: ").append(getAppVersion(c));

        if (guid != null) {
            message.append("\n GUID: ").append(guid);
        }
        if (phone != null) {
            message.append("\n Phone: ").append(phone);
        }
        if (email != null) {
            message.append("\n Email: ").append(email);
        }
        if (uid != null) {
            message.append("\n User Id: ").append(uid);
        }
        if (ip != null) {
            message.append("\n IP: ").append(ip);
        }
        message.append("\n Signature App Id: ").
                append(ProjectUtil.getSignatureAppId(c)).
                append("\n Title: ").
                append(activity.getString(R.string.app_name)).
                append("\n Build: ").
                append(activity.getString(R.string.build)).
                append("\n Brand Name: ").
                append(_brandConfig != null ? _brandConfig.getBrandName() : "").
                append(authStatus != null ? "\n Authenticated as Agent: " + authStatus : "").
                append("\n Model: ").
                append(Build.MODEL).
                append("\n Phone Brand :").
                append(Build.BRAND).
                append("\n").
                append("\n Carrier :").
                append(SearchProvider.getInstance().getCarrier())
                .append("\n").
                        append("\n SDK Version: ").
                        append(Build.VERSION.SDK).
                        append("\n Android Version: ").
                        append(Build.VERSION.RELEASE);
        message.append("\n Screen Height: ").append(DEVICE_HEIGHT).append("\n Screen Width: ").append(DEVICE_WIDTH);
        final Intent msg = new Intent(
                Intent.ACTION_SEND);
        msg.setType("application/octet-stream");
        final String emailids = activity
                .getString(R.string.support_email);
        String[] recipients;
        // support_email may list several addresses separated by commas. The parts are not trimmed,
        // so a space after a comma stays in the next address.
        if (emailids.contains(",")) {
            recipients = emailids.split(",");
        } else {
            recipients = new String[]{emailids};
        }
        msg.putExtra(Intent.EXTRA_EMAIL, recipients);
        msg.putExtra(Intent.EXTRA_TEXT, message.toString());
        msg.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_email_subject));
        showEmailClientOptions(activity, msg, false);
    }

    public static void callSearchResults(Activity c, int searchType, int displayView) {
        callSearchResults(c, searchType, displayView, -1);
    }

    /**
     * Opens the implicit "AddressValidateAndSearch" screen with the search type, default view and
     * results per page (-1 from the shorter overload) without finishing the caller.
     */
    public static void callSearchResults(Activity c, int searchType, int displayView, int resultsPerPage) {
        final Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("searchtype", searchType);
        extras.put("defaultView", displayView);
        extras.put("resultsPerPage", resultsPerPage);
        sendIntentWithFilters(c, "AddressValidateAndSearch", extras, false);
    }

    public static Intent getIntentForFilterString(Activity c,
                                                  String filterString, final Map<String, Object> extras) {
        return getIntentForFilterString(c, filterString, extras, null);
    }

    /**
     * Creates an implicit intent whose action is filterString, with the package name as its
     * category, so only this app's matching filters answer. Extras are typed in the order Integer,
     * String, Boolean, Float, String[], then Serializable. String[] is tested before Serializable
     * so arrays arrive as string-array extras, and values of other types are skipped.
     */
    public static Intent getIntentForFilterString(Activity c,
                                                  String filterString, final Map<String, Object> extras,
                                                  Set<Integer> flags) {
        Intent nextAction = new Intent(filterString);
        nextAction.addCategory(c.getPackageName());
        if (extras != null) {
            for (Iterator<Entry<String, Object>> iterator = extras.entrySet().iterator(); iterator
                    .hasNext(); ) {
                Entry<String, Object> extra = iterator.next();
                String param = extra.getKey();
                Object o = extra.getValue();
                if (o instanceof Integer) {
                    Integer in = (Integer) o;
                    nextAction.putExtra(param, in.intValue());
                    continue;
                }
                if (o instanceof String) {
                    String s = (String) o;
                    nextAction.putExtra(param, s);
                    continue;
                }
                if (o instanceof Boolean) {
                    Boolean b = (Boolean) o;
                    nextAction.putExtra(param, b.booleanValue());
                    continue;
                }
                if (o instanceof Float) {
                    Float f = (Float) o;
                    nextAction.putExtra(param, f.floatValue());
                    continue;
                }
                if (o instanceof String[]) {
                    String[] arr = (String[]) o;
                    nextAction.putExtra(param, arr);
                    continue;
                }
                if (o instanceof Serializable) {
                    nextAction.putExtra(param, (Serializable) o);
                }
            }

        }
        if (flags != null && flags.size() > 0) {
            for (Integer integer : flags) {
                nextAction.setFlags(integer);
            }
        }
        return nextAction;
    }

    /**
     * Starts the filtered intent and, when clearThis is set, finishes the caller after starting
     * it.
     */
    public static void sendIntentWithFilters(Activity c, String filterString, final Map<String, Object> extras, boolean clearThis) {
        ProjectUtil.sendIntentWithFilters(c, filterString, extras, null, clearThis);
    }

    public static void sendIntentWithFilters(Activity c, String filterString, final Map<String, Object> extras, Set<Integer> flags, boolean clearThis) {
        Intent nextAction = ProjectUtil.getIntentForFilterString(c, filterString, extras, flags);
        c.startActivity(nextAction);
        if (clearThis) {
            c.finish();
        }
    }

    /**
     * The extra categories are added next to the package category, and a matching filter must
     * declare all of them.
     */
    public static void sendIntentWithFiltersAndCategory(Activity c, String filterString, final Map<String, Object> extras, Set<Integer> flags, List<String> category, boolean clearThis) {
        Intent nextAction = ProjectUtil.getIntentForFilterString(c, filterString, extras, flags);
        if (category != null) {
            for (String item : category) {
                nextAction.addCategory(item);
            }
        }
        c.startActivity(nextAction);
        if (clearThis) {
            c.finish();
        }
    }

    /**
     * When the message has text, shows an upgrade dialog with one equal-width button per command
     * and returns true; otherwise returns false and shows nothing. A "deeplink" command opens its
     * URL, "exit" finishes the activity, and any other action only closes the dialog.
     */
    public static boolean checkUpgradeAvailable(Message upgradeMessage,
                                                final Activity act) {
        boolean rval = false;
        if (upgradeMessage != null && upgradeMessage.getMessage() != null) {
            AlertDialog.Builder winAlert = new AlertDialog.Builder(act)
                    .setCancelable(false);
            winAlert.setIcon(R.drawable.icon);
            winAlert.setTitle(upgradeMessage.getTitle());
            winAlert.setMessage(upgradeMessage.getMessage());
            final LinearLayout ll = new LinearLayout(act);
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            List<Command> commands = upgradeMessage.getCommandList();
            winAlert.setView(ll);
            // The dialog is created before the buttons so that their listeners can capture it and
            // cancel it.
            final AlertDialog ad = winAlert.create();
            if (commands != null) {
                for (Command command : commands) {
                    Button b = new Button(act);
                    b.setText(command.getLabel());
                    b.setTag(command);
                    b.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f));
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ad.cancel();
                            Command c = (Command) v.getTag();
                            if ("deeplink".equalsIgnoreCase(c.getAction())) {
                                Intent go = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(c.getUrl()));
                                act.startActivity(go);
                            } else if ("exit".equalsIgnoreCase(c.getAction())) {
                                act.finish();
                            }
                        }
                    });
                    ll.addView(b);
                }
            }
            ad.show();
            rval = true;
        }
        return rval;
    }

    /**
     * Formats a numeric string as currency in the device locale with no decimals, rounding
     * half-even: "349999.6" becomes "$350,000" in a US locale. Non-numeric input throws
     * NumberFormatException, and null throws NullPointerException.
     */
    public static String formatePrice(String priceStr) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(0);
        return nf.format(Double.parseDouble(priceStr));
    }

    /**
     * Get a display String from a geocoded address, using the address lines
     *
     * @param geoCodedAddress
     * @return the address lines joined by commas
     */
    public static String getDisplayAddress(
            android.location.Address geoCodedAddress) {
        // Address lines are joined with ',' and no space, so "1 Elm St" and "Springfield" give "1
        // Elm St,Springfield". A null line adds nothing, and an address with no lines (max index
        // -1) gives an empty string.
        StringBuilder sb = new StringBuilder();
        int maxLines = geoCodedAddress.getMaxAddressLineIndex() + 1;
        for (int i = 0; i < maxLines; i++) {
            String addLine = geoCodedAddress.getAddressLine(i);
            if (addLine == null) {
                addLine = "";
            } else {
                addLine = addLine + ((i + 1 < maxLines) ? "," : "");
            }
            sb.append(addLine);
        }
        return sb.toString();
    }

    /**
     * Hide Keyboard
     *
     * @param context
     * @param passwordText
     */
    public static void hideKeyboard(Context context, View passwordText) {
        InputMethodManager mgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the window that holds the given view; any view in that window
        // works.
        mgr.hideSoftInputFromWindow(passwordText.getApplicationWindowToken(), 0);
    }

    /*
     * Show keyboard
     */
    public static void showKeyboard(Context context, View editText) {
        InputMethodManager keyboard = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInputFromInputMethod(editText.getApplicationWindowToken(), 0);
    }

    /**
     * Sets up the brand bar with a listener that opens the contact dialog for this place.
     */
    public static void setupC21BrandLevel(View v, final Activity a, final AbstractPlace p, final BrandingInformation brInfo, final String origin) {
        View.OnClickListener listner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayContactDialog(a, brInfo, p, origin);

            }
        };
        setupC21BrandLevel(v, a, brInfo, listner);
    }

    /**
     * Shows or hides the bar according to the brand level. Levels 2 and 3 label it "My Broker:"
     * and level 4 labels it "My Agent:"; levels 0 and 1, other levels and a null brand (treated as
     * 1) hide it. The name shown is the display name, or else the brand name, and the call button
     * gets the listener only in the visible cases.
     */
    public static void setupC21BrandLevel(View v, final Activity a, final BrandingInformation brInfo, final View.OnClickListener l) {
        int brandingLevel = 1;
        if (brInfo != null) {
            brandingLevel = brInfo.getBrandLevel();
        }
        if (v != null) {
            TextView label = (TextView) v.findViewById(R.id.label);
            TextView name = (TextView) v.findViewById(R.id.name);
            View button = v.findViewById(R.id.TopBarCall);
            String nameStr = brInfo != null ? brInfo.getDisplayName() : null;
            if (nameStr == null || nameStr.length() < 1) {
                nameStr = brInfo != null ? brInfo.getBrandName() : "";
            }
            switch (brandingLevel) {
                case 0:
                    v.setVisibility(View.GONE);
                    break;
                case 1:
                    v.setVisibility(View.GONE);
                    break;
                case 2:
                    v.setVisibility(View.VISIBLE);
                    label.setText("My Broker:");
                    name.setText(nameStr);
                    button.setOnClickListener(l);
                    break;
                case 3:
                    v.setVisibility(View.VISIBLE);
                    label.setText("My Broker:");
                    name.setText(nameStr);
                    button.setOnClickListener(l);
                    break;
                case 4:
                    v.setVisibility(View.VISIBLE);
                    label.setText("My Agent:");
                    name.setText(nameStr);
                    button.setOnClickListener(l);
                    break;

                default:
                    v.setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * Rounds dips times the display density: 80 dp at density 1.5 is 120 pixels. Before initParams
     * runs, SCALE is 1.
     */
    public static int getPixels(float dips) {
        return Math.round(ProjectUtil.SCALE * dips);
    }

    /**
     * Parses the part after the first '?' (or the whole string if there is none) into a map,
     * splitting pairs on '&' and URL-decoding values but not names: "x?a=1&b=c%20d&e" gives {a=1,
     * b=c d}. A pair without a non-empty value is dropped, and a repeated name keeps its last
     * value. Null or empty input returns null rather than an empty map.
     */
    public static Map<String, String> getQueryMap(String query) {
        Map<String, String> map = null;
        if (query != null) {
            if (query.contains("?")) {
                query = query.substring(query.indexOf("?") + 1);
            }
            String[] pairs = query != null && query.length() > 0 ? query.split("&")
                    : null;
            if (pairs != null) {
                map = new HashMap<String, String>();
                String[] nameValue;
                for (String string : pairs) {
                    nameValue = string.split("=");
                    if (nameValue.length > 1) {
                        String name = nameValue[0];
                        String value = URLDecoder.decode(nameValue[1]);
                        map.put(name, value);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Joins entries as name=value with '&', form-encoding values (so spaces become '+') but not
     * names: {q=a b} gives "q=a+b". Order follows the map's iteration; an empty map gives "" and
     * null gives null.
     */
    public static String mapToQueryString(Map<String, String> queryString) {
        String s = null;
        if (queryString != null) {
            StringBuilder sb = new StringBuilder();
            for (Entry<String, String> e : queryString.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue()));
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Class name of the in-app web view activity, used by the web-view launchers in this class.
     */
    public static String getWebViewActivityClass() {
        return "com.lorranix.android.search.SAWebView";
    }

    /**
     * Opens the in-app web view on webURL without area mode, with or without its header, and
     * finishes the caller when closeMe is set.
     */
    public static void openInternalWebView(Activity c, String webURL, boolean closeMe, boolean needHeader) {
        Intent webview = new Intent();
        webview.setClassName(c, ProjectUtil.getWebViewActivityClass());
        webview.putExtra("url", webURL);
        webview.putExtra("popup", "true");
        webview.putExtra("area", false);
        webview.putExtra("header", needHeader);
        webview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(webview);
        if (closeMe) {
            c.finish();
        }
    }

    /**
     * Abbreviates a price for display. A '-' after the first character splits a range whose parts
     * are converted separately, so "250000-1500000" becomes "$250k-$1.5m" in a US locale. A single
     * value keeps only digits and dots, then uses the largest unit that fits (k, m, b or t) with
     * up to two decimals, so "$1,234" becomes "$1.23k" and "950" becomes "$950". Text with no
     * digits left throws NumberFormatException; null or empty input is returned unchanged.
     */
    public static String convertPrice(String price) {
        if (price != null && price.length() >= 1) {
            if (price.indexOf("-") > 0) {
                String[] priceParts = price.split("-");
                StringBuilder sb = new StringBuilder(convertPrice(priceParts[0]));
                for (int i = 1; i < priceParts.length; i++) {
                    sb.append("-").append(convertPrice(priceParts[i]));
                }
                price = sb.toString();
            } else {
                price = price.replaceAll("[^\\d.]", "");

                NumberFormat nf = NumberFormat.getCurrencyInstance();
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(0);
                double pricedouble = Double.parseDouble(price);
                if (pricedouble < 1000) {
                    price = nf.format(pricedouble);
                } else if (pricedouble < 1000000) {
                    pricedouble = pricedouble / 1000;
                    // Scaled values above 100 lose their decimals: 250,000 scales to 250 and
                    // prints as "$250k", while 1,234 scales to 1.234 and keeps two decimals.
                    if (pricedouble > 100) {
                        nf.setMaximumFractionDigits(0);
                    }
                    price = nf.format(pricedouble) + "k";
                } else if (pricedouble < 1000000000) {
                    pricedouble = pricedouble / 1000000;
                    if (pricedouble > 100) {
                        nf.setMaximumFractionDigits(0);
                    }
                    price = nf.format(pricedouble) + "m";
                } else if (pricedouble < 1000000000000L) {
                    pricedouble = pricedouble / 1000000000;
                    if (pricedouble > 100) {
                        nf.setMaximumFractionDigits(0);
                    }
                    price = nf.format(pricedouble) + "b";
                } else {
                    pricedouble = pricedouble / (1000000000.0 * 1000.0);
                    if (pricedouble > 100) {
                        nf.setMaximumFractionDigits(0);
                    }
                    price = nf.format(pricedouble) + "t";
                }
            }
        }
        return price;
    }

    /**
     * Standard amortised payment. mRate is the annual percentage divided by 1200, pow is (1 +
     * mRate) raised to the number of months by repeated multiplication, and (1 - 1/(1 - pow))
     * equals pow / (pow - 1). For 200,000 at 6% over 30 years, mRate = 0.005, pow ≈ 6.0226 and the
     * result is about 1,199.10. A zero rate makes the floating-point division yield NaN.
     */
    public static double calculateMonthlyPayment(double principle, double rate,
                                                 int terms) {
        double mRate = rate / 12 / 100;
        int months = terms * 12;
        double pow = 1;
        for (int i = 0; i < months; i++) {
            pow *= (1 + mRate);
        }
        return (1 - (1 / (1 - pow))) * mRate * principle;
    }

    /**
     * Flat rounded rectangle: both gradient stops use headerColor, with a 1-pixel brColor border
     * and 5-pixel corners.
     */
    public static Drawable getButtonDrawable(int brColor, int headerColor) {
        GradientDrawable dynamic_btn_bg;
        dynamic_btn_bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{headerColor,
                headerColor});
        dynamic_btn_bg.setStroke(1, brColor);
        dynamic_btn_bg.setShape(GradientDrawable.RECTANGLE);
        dynamic_btn_bg.setCornerRadius(5);
        return dynamic_btn_bg;
    }

    public static void main(String[] args) {
    }

    /**
     * Builds a readable summary of the active search filters, each part followed by ", ". A
     * minimum of "0" means no minimum and a maximum of "99999999" means no maximum: min 200000
     * with max 400000 gives "$200k - $400k, ", and min 200000 with max 99999999 gives "From $200k,
     * ". A sort label is added unless nosort is set, and a null provider gives an empty string.
     */
    public static String getFilterText(SearchProvider _server, boolean nosort) {
        Map<String, String> filters = _server != null ? _server
                .getSearchParams() : null;
        StringBuilder sb = new StringBuilder();
        if (filters != null) {
            String beds = filters.get("beds");
            String propertyType = filters.get("propertyType");
            String baths = filters.get("baths");
            String minPrice = filters.get("minPrice");
            String maxPrice = filters.get("maxPrice");
            String distance = filters.get("distance");
            String openHouses = filters
                    .get("openHouses");
            String newListings = filters
                    .get("newListings");
            String priceChanges = filters
                    .get("priceChanges");
            // The flags come first: openHouses "A", priceChanges "D" (both case-insensitive) and
            // newListings "true" each add an "only" phrase.
            if ("A".equalsIgnoreCase(openHouses)) {
                sb.append("Open Houses only").append(", ");
            }
            if ("D".equalsIgnoreCase(priceChanges)) {
                sb.append("Price Reductions only").append(", ");
            }
            if (Boolean.parseBoolean(newListings)) {
                sb.append("New Listings only").append(", ");
            }
            SortOption so = _server != null ? _server.getCurrentSortOption()
                    : null;
            // Counts of "0" or empty are skipped, and other values are written straight before the
            // unit, as in "3Bed(s), ".
            if (beds != null && beds.length() > 0 && !"0".equals(beds)) {
                sb.append(beds).append("Bed(s), ");
            }
            if (baths != null && baths.length() > 0 && !"0".equals(baths)) {
                sb.append(baths).append("Bath(s), ");
            }
            if (minPrice != null && minPrice.length() > 0) {
                sb.append("0".equals(minPrice) ? "" : maxPrice != null
                        && !"99999999".equals(maxPrice) ? convertPrice(minPrice)
                        + " - "
                        : "From " + convertPrice(minPrice));
            }
            if (maxPrice != null && maxPrice.length() > 0) {
                sb
                        .append("99999999".equals(maxPrice) ? ""
                                : ((minPrice != null && !"0".equals(minPrice) ? ""
                                : "Up to ") + convertPrice(maxPrice)))
                        .append(", ");
            }
            // A distance of "5" appears as "with in 5 mi, "; "0" and empty are skipped.
            if (distance != null && distance.length() > 0
                    && !"0".equals(distance)) {
                sb.append("with in ").append(distance + " mi, ");

            }
            if (so != null && !nosort) {
                sb.append(" Sorted By ").append(so.getLabel());
            }
        }
        return sb.toString();
    }

    public static boolean isCallAvailable(Context ctx) {
        return true;
    }

    /**
     * An instance method, unlike the rest of the class: true when the device declares the
     * telephony feature.
     */
    public boolean isCallStackAvailable(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Reads the SIM's line number and drops one leading '1', so "15551234567" becomes
     * "5551234567"; returns null when the number is unavailable.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm != null ? tm.getLine1Number() : null;
        if (number != null && number.startsWith("1")) {
            number = number.substring(1);
        }
        return number;
    }

    /**
     * Name of the first Google account on the device, or null when there is none.
     */
    public static String getDeviceEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);
        return account == null ? null : account.name;
    }

    /**
     * Perceived brightness, using weights 0.299, 0.587 and 0.114 on channels scaled to 0..1 and
     * ignoring alpha; a result below 0.5 counts as dark. Pure red gives 0.299, which is dark, and
     * yellow gives 0.886, which is light.
     */
    public static boolean isDarkColor(int c) {
        float red = Color.red(c);
        float green = Color.green(c);
        float blue = Color.blue(c);
        double brightness = 0.299f * (red / 255.0f) + 0.587f
                * (green / 255.0f) + 0.114 * (blue / 255.0);
        return brightness < 0.5;
    }

    private static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean isValidEmail(String email) {
        String emailPattern = ".+@.+\\.[a-z]+";
        return isValidData(email, emailPattern);
    }

    /**
     * Requires two runs of 2 to 20 letters or spaces, with a space before the second run, so "Ab
     * Cd" passes and a single word such as "Abcd" fails.
     */
    public static boolean isValidName(String name) {
        String namePattern = "^([a-zA-Z\\s]{2,20}) ?[ ]? ([a-zA-Z\\s]{2,20})$";
        return isValidData(name, namePattern);
    }

    /**
     * Accepts ten digits in 3-3-4 groups with optional '-' or space separators, optional
     * parentheses and one optional leading digit: "(555) 123-4567", "555-123-4567" and
     * "15551234567" all match.
     */
    public static boolean isValidPhone(String phone) {
        String phonePattern = "^\\(?\\d{0,1}\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
        return isValidData(phone, phonePattern);
    }

    /**
     * Compiles the pattern on each call and requires the entire string to match; a null input or
     * null pattern returns false.
     */
    public static boolean isValidData(String data, String pattern) {
        boolean matches = false;
        if(data != null && pattern != null) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(data);
            matches = m.matches();
        }
        return matches;
    }

    /**
     * Hashes the lowercase password, ':', the salt, ':', and the uppercase password with SHA-256,
     * so password "Ab1" with salt "s" hashes the text "ab1:s:AB1". The result is 64 lowercase hex
     * characters.
     */
    public static String getHash(String password, String salt)
            throws NoSuchAlgorithmException {
        String shaOutputString = password.toLowerCase() + ":" + salt + ":"
                + password.toUpperCase();
        return calctHash(shaOutputString);
    }

    /**
     * Returns the SHA-256 hex of the current Date.toString() text, which changes once per second.
     */
    public static String getSalt() throws NoSuchAlgorithmException {
        Date now = new Date();
        return calctHash(now.toString());
    }

    public static String calctHash(String value)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(value.getBytes());
        return byteArray2Hex(md.digest());
    }

    /**
     * Writes two lowercase hex digits per byte. Formatter treats a negative byte as unsigned, so
     * -1 prints as "ff", and a 32-byte digest gives 64 characters.
     */
    public static String byteArray2Hex(final byte[] hash) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : hash) {
            buffer.append(String.format("%02x", b));
        }
        return buffer.toString();

    }

    /**
     * Opens the URL exactly as given, with no scheme fixing or chooser; if no app can view it,
     * startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openInExternalBrowser(Activity act, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(url);
        intent.setData(data);
        act.startActivity(intent);

    }

    /**
     * True when some installed activity handles the speech recognition intent.
     */
    public static boolean isVoiceDectationAvailable(Context c) {
        PackageManager pm = c.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return activities.size() != 0;
    }

    /**
     * Fills URL placeholders in a fixed order. First every DataProvider client variable, such as
     * {protocol} or {AGENTID}, is replaced. Next {latitude} and {longitude} come from GPSManager
     * when a location is known; otherwise they stay as they are. Last, {tgt} and {st} come from
     * preferences, using "" when not stored, which needs appContext from initParams. A null or
     * empty URL comes back unchanged.
     */
    public static String replaceclientVaiables(String url) {
        if (url != null && url.length() > 0) {
            Set<String> keys = DataProvider.clientVariables.keySet();
            for (String key : keys) {
                url = url.replace(key, DataProvider.clientVariables.get(key));
            }
            if (url.contains("{latitude}") && GPSManager.currentLocation != null) {
                url = url.replace("{latitude}", GPSManager.currentLocation.getLatitude() + "");
            }
            if (url.contains("{longitude}") && GPSManager.currentLocation != null) {
                url = url.replace("{longitude}", GPSManager.currentLocation.getLongitude() + "");
            }
            if (url.contains("{tgt}")) {
                String tgt = readPrefStringParam(appContext, TGT);
                tgt = tgt == null ? "" : tgt;
                url = url.replace("{tgt}", tgt);
            }
            if (url.contains("{st}")) {
                String st = readPrefStringParam(appContext, ST);
                st = st == null ? "" : st;
                url = url.replace("{st}", st);
            }

        }
        return url;
    }

    /**
     * Simplifies a polyline by the Ramer-Douglas-Peucker method. It finds the interior point
     * farthest from the line between the first and last points; if that distance exceeds epsilon,
     * the list is split there and both halves are simplified recursively, and otherwise only the
     * two endpoints remain. With (0,0), (5,1), (10,0) the middle point is 1 away, so epsilon 2
     * gives [(0,0), (10,0)] and epsilon 0.5 keeps all three. A list shorter than three points is
     * returned as the same object.
     */
    public static List<Point> compressPoints(List<Point> points, double epsilon) {
        int size = points != null ? points.size() : 0;
        if (size < 3) {
            return points;
        }
        int index = 0;
        Point p, LineA, LineB;
        double dmax = 0;
        for (int i = 1; i < size - 1; i++) {
            p = points.get(i);
            LineA = points.get(0);
            LineB = points.get(size - 1);
            double d = perpendicularDistance(p, LineA, LineB);
            if (d > dmax) {
                index = i;
                dmax = d;
            }
        }

        List<Point> returnPoints = null;
        if (dmax > epsilon) {
            List<Point> recResults1 = compressPoints(points.subList(0,
                    index + 1), epsilon);
            List<Point> recResults2 = compressPoints(points.subList(index,
                    size), epsilon);
            // Both halves contain the split point, so the last point of the first half is dropped
            // before joining.
            List<Point> tempList = new ArrayList<Point>(recResults1.subList(0, recResults1.size() - 1));
            tempList.addAll(recResults2);
            returnPoints = tempList;
        } else {
            returnPoints = new ArrayList<Point>();
            returnPoints.add(points.get(0));
            returnPoints.add(points.get(size - 1));
        }

        return returnPoints;
    }

    /**
     * Computes the distance from p to the line through lineA and lineB as |v2| * sin(angle between
     * v1 and v2); for A(0,0), B(10,0) and p(5,1) this is about 5.099 * 0.1961 ≈ 1.0. When p equals
     * lineA or the two line points coincide, the division gives NaN. NaN is never greater than
     * dmax, so such a point is not chosen as the split.
     */
    private static double perpendicularDistance(Point p, Point lineA,
                                                Point lineB) {
        Point v1 = new Point(lineB.x - lineA.x, lineB.y - lineA.y);
        Point v2 = new Point(p.x - lineA.x, p.y - lineA.y);
        double lenV1 = Math.sqrt(Math.pow(v1.x, 2) + Math.pow(v1.y, 2));
        double lenV2 = Math.sqrt(Math.pow(v2.x, 2) + Math.pow(v2.y, 2));
        double angle = Math.acos((v1.x * v2.x + v1.y * v2.y) / (lenV1 * lenV2));
        return Math.sin(angle) * lenV2;
    }

    /**
     * Installed versionCode, or 0 when the lookup fails, with nothing logged.
     */
    public static int getManifestVersionCode(Context context) {
        int versionNumber = 0;

        try {
            String pkg = context.getPackageName();
            versionNumber = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (NameNotFoundException e) {
        }


        return versionNumber;
    }

    /**
     * Version code recorded by syncVersionCode, or 0 if none was ever recorded.
     */
    public static int getUserVersionCode(Context context) {
        return ProjectUtil.readPrefIntParam(context, ProjectUtil.VERSION_CODE_PARAM);
    }

    public static void updateUserVersionCode(Context context, int code) {
        ProjectUtil.updatePrefIntParam(context, ProjectUtil.VERSION_CODE_PARAM, code);
    }

    /**
     * Records the installed versionCode so that isNewVersion returns false until the next update.
     */
    public static void syncVersionCode(Context ctx) {
        int manifestCode = ProjectUtil.getManifestVersionCode(ctx);
        ProjectUtil.updateUserVersionCode(ctx, manifestCode);
    }

    /**
     * True when the stored code is below the installed one, which includes a first run where the
     * stored code is 0; a downgrade gives false.
     */
    public static boolean isNewVersion(Context ctx) {
        int oldVersionCode = ProjectUtil.getUserVersionCode(ctx);
        int manifestVersionCode = ProjectUtil.getManifestVersionCode(ctx);
        return (oldVersionCode < manifestVersionCode);
    }

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6, or null when none is found or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        String ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Splits on '#' and skips empty pieces: "a#b" gives [a, b], "a##b" also gives [a, b], and "#"
     * gives an empty list. Text without '#' becomes a one-element list, so "" gives [""], and null
     * returns null.
     */
    public static Collection<String> getCollectionRepresentation(String s) {
        Collection<String> returnList = null;
        if (s != null) {
            returnList = new ArrayList<String>();
            if (s.contains(STRING_SEPERATOR)) {
                StringTokenizer st = new StringTokenizer(s, STRING_SEPERATOR);
                while (st.hasMoreElements()) {
                    String string = (String) st.nextElement();

                    returnList.add(string);
                }
            } else {
                returnList.add(s);
            }

        }
        return returnList;
    }

    /**
     * Joins with '#' and writes nothing for null elements: [a, b] gives "a#b" and [a, null, b]
     * gives "a##b". A single element is returned as it is, null included, and an empty or null
     * collection gives "". getCollectionRepresentation drops the empty pieces when splitting the
     * result back.
     */
    public static String getStringRepresentation(Collection<String> collection) {
        int size = collection != null ? collection.size() : 0;
        String s = "";
        if (size > 0) {
            Iterator<String> iterator = collection.iterator();
            if (!iterator.hasNext())
                s = "";
            String next = iterator.next();
            if (!iterator.hasNext()) {
                s = next;
            } else {
                StringBuilder buf = new StringBuilder(256);
                if (next != null)
                    buf.append(next);
                while (iterator.hasNext()) {
                    buf.append(STRING_SEPERATOR);
                    Object item = iterator.next();
                    if (item != null)
                        buf.append(item);
                }
                s = buf.toString();
            }
        }
        return s;
    }

    /**
     * Builds a share URL with the encoded link as u (left out when url is empty) and the encoded
     * text as t, then opens it through openBrowser. Nothing happens when textMsg is null or empty.
     */
    public static void postToFacebook(Activity c, String textMsg, String url) {
        StringBuilder facebookUrl = new StringBuilder(
                "http://m.facebook.com/sharer.php?");
        if (textMsg != null && textMsg.length() > 0) {
            facebookUrl.append(
                    (url != null && url.length() > 0) ? "u=" + URLEncoder.encode(url)
                            : "").append("&t=").append(
                    URLEncoder
                            .encode(textMsg));
            ProjectUtil.openBrowser(c, facebookUrl.toString());
        }
    }

    public static void sendSMS(Activity c, String text) {
        sendSMS(c, text, "");

    }

    /**
     * From KitKat on, a SENDTO intent to sms:<number> goes to the default SMS app when one exists.
     * Before KitKat a VIEW intent with the SMS MIME type is used; setType clears the data URI set
     * above, so the number then travels only in the "address" extra. A missing handler shows a
     * toast.
     */
    public static void sendSMS(Activity c, String text, String toNumber) {
        Uri uri = Uri.parse("sms:" + toNumber);
        Intent intent = new Intent();
        intent.setData(uri);
        intent.putExtra("sms_body", text);
        intent.putExtra("address", toNumber);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_SENDTO);

            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(c);

            if (defaultSmsPackageName != null)  // null when there is no default SMS app; the user then picks one
            {
                intent.setPackage(defaultSmsPackageName);
            }
        } else
        {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
        }
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(c, "Error in sending SMS", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a tweet-composer URL with the encoded text through openBrowser; null text does
     * nothing, but empty text still opens the page.
     */
    public static void postToTwitter(Activity c, String textMsg) {
        String tweetUrl = "https://twitter.com/intent/tweet?text=";
        if (textMsg != null) {
            tweetUrl += URLEncoder.encode(textMsg);
            ProjectUtil.openBrowser(c, tweetUrl);
        }
    }

    /**
     * Returns the country code of the first geocoder result for the location, or null when either
     * argument is null, there is no result, or the lookup fails. getFromLocation blocks while it
     * looks up, so the main thread should not call this.
     */
    public static String getDeviceCountryCode(Context c, Location l) {
        String countryCode = null;
        if (c != null && l != null) {
            Geocoder gc = new Geocoder(c);
            try {
                List<android.location.Address> address = gc.getFromLocation(l.getLatitude(), l.getLongitude(), 1);

                if (address != null && address.size() > 0) {
                    android.location.Address ad = address.get(0);
                    countryCode = ad.getCountryCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return countryCode;
    }

    /**
     * Scales only the alpha channel and keeps the colour: an opaque colour with factor 17/255 gets
     * alpha round(255 * 17 / 255) = 17.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns the authenticate flag of the first FAVORITES item in the main menu tree, or false
     * when the response, menu or item is missing.
     */
    public static boolean isSaveFavSecured(Response serverResp) {
        boolean auth = false;
        MainMenu mainMenu = serverResp != null ? serverResp.getMainMenu() : null;
        Menu m = mainMenu != null ? mainMenu.getMenu() : null;
        if (m != null) {
            MenuItem favMenu = getFavMenuItem(m);
            if (favMenu != null) auth = favMenu.isAuthenticate();
        }
        return auth;
    }

    /**
     * Searches depth-first in item order, descending into a submenu before moving to the next
     * sibling, and matches the type case-insensitively.
     */
    private static MenuItem getFavMenuItem(Menu m) {
        List<MenuItem> menuItems = m != null ? m.getMenuItems() : null;
        if (menuItems != null && menuItems.size() > 0) {
            for (MenuItem fav : menuItems) {
                String action = fav.getMenuType();
                Menu subMenu = fav.getMenu();
                if ("FAVORITES".equalsIgnoreCase(action)) {
                    return fav;
                } else {
                    if (subMenu != null) {
                        fav = getFavMenuItem(subMenu);
                        if (fav != null) return fav;
                    }
                }

            }
        }
        return null;
    }

    public static void showEmailClientOptions(Activity act, Intent intent, boolean closeAfterDone) {
        showIntentOptions(act, "Choose email application", intent, closeAfterDone);
    }

    /**
     * Lists the activities that can handle the intent. With exactly one, that activity is launched
     * explicitly; several go to showAppChooser; with none, the implicit intent is still tried and
     * a toast is shown when nothing handles it. In the one and none cases, closeAfterDone finishes
     * the caller right after the launch attempt.
     */
    public static void showIntentOptions(final Activity act, String title, final Intent intent, final boolean closeAfterDone) {
        final PackageManager pm = act.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);
        final int size = apps != null ? apps.size() : 0;
        if (size == 1) {
            String packageName = apps.get(0).activityInfo.packageName;
            String className = apps.get(0).activityInfo.name;
            if (packageName != null & className != null) {
                intent.setClassName(packageName, className);
                act.startActivity(intent);
            }
        } else if (size > 1) {
            final ResolveInfo[] appsDisplay = new ResolveInfo[size];
            apps.toArray(appsDisplay);
            showAppChooser(act, title, intent, appsDisplay, pm, closeAfterDone);
            // the chooser closes the activity itself
            return;
        } else {
            try {
                act.startActivity(intent);
            }
            catch (ActivityNotFoundException ignored){
                Toast.makeText(act,"No Activity Found",Toast.LENGTH_LONG).show();
            }
        }
        if (closeAfterDone) act.finish();
    }

    /**
     * Shows a non-cancelable list of apps, with each label and icon loaded from that app's package
     * info. Picking an app makes the intent explicit for it and starts it, while Cancel just
     * closes the list; in both cases closeAfterDone then finishes the caller.
     */
    private static void showAppChooser(final Activity act, String title, final Intent intent, final ResolveInfo[] appsDisplay, final PackageManager pm, final boolean closeAfterDone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
                .setCancelable(false);
        builder.setTitle(title);
        builder.setInverseBackgroundForced(true);
        ArrayAdapter<ResolveInfo> listAdapter = new ArrayAdapter<ResolveInfo>(
                act, R.layout.simple_image_text_item,
                R.id.textView1, appsDisplay) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                CharSequence label = appsDisplay[position].activityInfo.applicationInfo.loadLabel(pm);
                TextView tv = (TextView) v.findViewById(R.id.textView1);
                tv.setText(label);
                tv.setSingleLine();
                tv.setEllipsize(TruncateAt.END);
                Drawable bmp = appsDisplay[position].activityInfo.applicationInfo.loadIcon(pm);
                if (bmp != null) {
                    ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
                    iv.setImageDrawable(bmp);
                }
                v.setTag(appsDisplay[position]);
                return v;
            }
        };
        builder.setNegativeButton("Cancel", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (closeAfterDone) act.finish();
            }
        });
        builder.setAdapter(listAdapter, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ResolveInfo app = appsDisplay[which];
                intent.setClassName(
                        app.activityInfo.packageName,
                        app.activityInfo.name);
                act.startActivity(intent);
                if (closeAfterDone) act.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Walks up the _parent chain to the nearest PlaceResults ancestor. Only the ancestors are
     * checked, not the place itself, and the result is null for a null place or when the chain
     * ends first.
     */
    public static PlaceResults getSearchPlaceResults(AbstractPlace property) {
        PlaceResults results = null;
        if (property == null) {
            return null;
        }
        AbstractPlace parent = property._parent;
        if (parent != null) {
            if (parent instanceof PlaceResults) {
                results = (PlaceResults) parent;
            } else {
                results = getSearchPlaceResults(parent);
            }
        }
        return results;
    }

    /**
     * Loads a font from assets and writes it by reflection into the named static Typeface field,
     * such as "MONOSPACE", so later uses of that field anywhere in the process get the new font.
     * An unknown field name only prints a stack trace.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName,
                                      String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(),
                fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    protected static void replaceFont(String staticTypefaceFieldName,
                                      final Typeface newTypeface) {
        try {
            final Field StaticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            StaticField.setAccessible(true);
            StaticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable pair of a label and an icon.
     */
    static class ViewHolder {
        CharSequence text = "";
        Drawable image;

        public ViewHolder(CharSequence charSequence, Drawable drawable) {
            this.text = charSequence;
            this.image = drawable;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public Drawable getImage() {
            return image;
        }

        public void setImage(Drawable image) {
            this.image = image;
        }

    }

    /**
     * Scales a drawable resource to exactly w by h pixels with filtering, without keeping the
     * aspect ratio: a 100 by 50 bitmap sized to 40 by 40 uses factors 0.4 and 0.8.
     */
    public static Drawable resizeImage(Context c, int id, int w, int h) {
        Bitmap BitmapOrg = BitmapFactory.decodeResource(c.getResources(), id);

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,
                width, height, matrix, true);

        // make a Drawable from the Bitmap
        return new BitmapDrawable(c.getResources(), resizedBitmap);
    }

    /**
     * Brand button background: a bottom-to-top gradient of the header colour, from alpha 17 to
     * alpha 85 for an opaque colour, outlined in the home brand's highlighted colour, with 5-pixel
     * corners. A null brand returns null, and a highlighted-colour string that Color.parseColor
     * cannot read throws IllegalArgumentException.
     */
    public static Drawable getButtonDrawable(BrandingInformation brandConfig) {
        GradientDrawable gd = null;
        if (brandConfig != null) {
            int overlayColor = brandConfig.getHeaderColor();
            int highLitedColor = Color.parseColor(SearchProvider.getHomeBrand().getBrinfoXmlObject().getHighlightedColor());
            gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{adjustAlpha(overlayColor, 17.0f / 255),
                    adjustAlpha(overlayColor, 85.0f / 255)});
            gd.setStroke(1, highLitedColor);
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(5);
        }
        return gd;
    }

    /**
     * Handles a deep link's parameters in one of three ways. A URL containing "Authenticate" sends
     * the parameters to the server for confirmation and reports the result. Otherwise, a
     * comma-separated "type" parameter runs LOGIN, REGISTER, LISTING_DETAILS, SEARCH_OFFICE_AGENT
     * or LOGOUT in the listed order. Failing both, a URL containing "TGT" just stores the tokens.
     * A null map does nothing.
     */
    public static void processExtraData(final String url, Map<String, String> mParameterMap, final AppActivity ac) {
        if (mParameterMap != null) {
            String type = mParameterMap.get("type");
            String[] types = null;
            if (type != null) types = type.split(",");
            String actionURL = mParameterMap != null ? mParameterMap.get("action") : null;
            Set<String> keys = mParameterMap != null ? mParameterMap.keySet() : null;
            StringBuilder sb = new StringBuilder();
            if (keys != null && keys.size() > 0) {
                for (String string : keys) {
                    sb.append(string).append("=").append(Uri.encode(mParameterMap.get(string))).append("&");
                }
            }
            // All parameters, type and action included, are re-encoded as name=value pairs with
            // Uri.encode and the trailing '&' is cut, so {a=1, b=x y} gives "a=1&b=x%20y" in the
            // map's iteration order.
            final String parmsenc = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            // This match is case-sensitive and runs on the whole URL text, as do the "TGT" checks
            // below.
            if (url != null && url.contains("Authenticate")) {
                SearchRunnable sr = new SearchRunnable(ac, 1) {
                    Response res = null;

                    @Override
                    protected void doneLoading() {
                        com.lorranix.android.xml.Error er = res != null ? res.getError() : null;
                        String message = res != null ? res.getMessage() : null;
                        // There are three outcomes. No response shows a connection error and
                        // finishes. A response without an error marks the secure session, shows
                        // the server message or a default one, and refreshes home before
                        // finishing. An error response clears the secure session and shows its
                        // message.
                        if (res == null) {
                            ProjectUtil.doAlertDialog("Could not connect to server, Please try again later.", ac, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ac.finish();

                                }
                            });
                        } else if (er == null) {
                            DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
                            FlurryLogger.logFlurryEvent("01- Account Login", "Authentication Response", message != null ? message : "");
                            message = message != null ? message : "Logged in successfully!";
                            ProjectUtil.doAlertDialog(message, ac, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ProjectUtil.refreshHomeScreen(res, ac);
                                    ac.finish();
                                }
                            });
                        } else if (er != null) {
                            DataProvider.SECURE_LOGIN_SESSION_ID = null;
                            FlurryLogger.logFlurryEvent("01- Account Login", "Authentication Response", er.getErrorMessage());
                            ProjectUtil.doAlertDialog(er.getErrorMessage(), ac, new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ac.finish();
                                }
                            });
                        }

                    }

                    @Override
                    protected void doSearch() {
                        // Tokens carried in the link are saved before the confirmation request is
                        // sent.
                        if (url.contains("TGT")) {
                            String tgt = mParameterMap.get(TGT);
                            String st = mParameterMap.get(ST);
                            if (tgt != null) {
                                ProjectUtil.updatePrefStringParam(ProjectUtil.appContext, TGT, tgt);
                            }
                            if (st != null) {
                                ProjectUtil.updatePrefStringParam(ProjectUtil.appContext, ST, st);
                            }
                        }
                        // actionURL is the "action" parameter and is null when the link has none.
                        res = SearchProvider.getInstance().webAuthenticateConform(actionURL, parmsenc);

                    }
                };
                sr.go();
            } else if (types != null && types.length > 0) {
                // Each listed type runs in turn, but LOGOUT returns right after starting, so any
                // types after it are ignored.
                for (int i = 0; i < types.length; i++) {
                    if ("LOGIN".equalsIgnoreCase(types[i])) {
                        // The whole parameter map is kept as a query string in DataProvider for
                        // the authentication screen; REGISTER does the same and adds opento = 1.
                        DataProvider.SERVER_PARAMS = mapToQueryString(mParameterMap);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("from", "Deep Linking");
                        Intent intent = getIntentForFilterString(ac, "ProAuthenticate", params);
                        ac.startActivity(intent);
                    } else if ("REGISTER".equalsIgnoreCase(types[i])) {
                        DataProvider.SERVER_PARAMS = mapToQueryString(mParameterMap);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("from", "Deep Linking");
                        params.put("opento", 1);
                        Intent intent = getIntentForFilterString(ac, "ProAuthenticate", params);
                        ac.startActivity(intent);
                    } else if ("LISTING_DETAILS".equalsIgnoreCase(types[i])) {
                        // Builds a one-item result list for the linked property, stores it in the
                        // data dictionary under "searchresults" and opens the detail screen at
                        // position 0; a missing or empty propertyid does nothing.
                        String propid = mParameterMap.get("propertyid");
                        if (propid != null && propid.length() > 0) {
                            final Property pinfo = new Property(false);
                            pinfo.setId(propid);
                            SearchRunnable sr = new SearchRunnable(ac, 1, "Retrieving Property...") {
                                PlaceResults results = null;

                                @Override
                                protected void doneLoading() {
                                    if (results != null) {
                                        DataDictionary.getInstance().putData("searchresults", results);
                                        Map<String, Object> extras = new HashMap<String, Object>();
                                        extras.put("searchpos", 0);
                                        extras.put("chacheParam", "searchresults");
                                        sendIntentWithFilters(ac, "ResultDetail", extras, false);
                                    }

                                }

                                @Override
                                protected void doSearch() {
                                    pinfo.forwardFill();
                                    results = new PlaceResults();
                                    results.init(1, 1, 7, 1);
                                    results.setTotalProperties(1);
                                    int images = pinfo.getImageCount();
                                    // The first image, if any, becomes the thumbnail.
                                    pinfo.setThumbnail(images > 0 ? pinfo.getImageUrl(0) : null);
                                    results.setBrand(pinfo.getBrand());
                                    results.addPlace(pinfo);

                                }
                            };
                            sr.go();
                        }
                    } else if ("SEARCH_OFFICE_AGENT".equalsIgnoreCase(types[i])) {
                        // Fetches the office/agent search screen for this device. A success and a
                        // server error both open the search screen, but only a success stores the
                        // response under "officeagentScreenXML" and passes that key; no response
                        // shows an alert.
                        new SearchRunnable(ac, 1, "Retrieving Search Settings...", false) {
                            Response r = null;
                            final Map<String, Object> params = new HashMap<String, Object>();

                            @Override
                            protected void doneLoading() {
                                if (r != null) {
                                    com.lorranix.android.xml.Error err = r.getError();
                                    if (err == null) {
                                        DataDictionary.getInstance().putData("officeagentScreenXML", r);
                                        params.put("chacheParam", "officeagentScreenXML");
                                        ProjectUtil.sendIntentWithFilters(ac, "OfficeAgentSearch", params, false);
                                    } else {
                                        // the error message is not shown
                                        ProjectUtil.sendIntentWithFilters(ac, "OfficeAgentSearch", params, false);
                                    }
                                } else {
                                    ProjectUtil.doAlertDialog("Sorry, we are having some temporary server issue, Please try again later.", ac, false);
                                }
                            }

                            @Override
                            protected void doSearch() {
                                String guid = ProjectUtil.getGuid(ac);
                                int sigId = ProjectUtil.getSignatureAppId(ac);
                                r = SearchProvider.getInstance().reterivingOfficeAgentSearchScreen(guid, sigId);
                            }
                        }.go();
                    } else if ("LOGOUT".equalsIgnoreCase(types[i])) {
                        // Calls logOutSSO. After the user acknowledges the server message, the
                        // secure session id and the stored TGT and ST tokens are cleared and home
                        // is refreshed. With no response, the last DataProvider error is shown if
                        // there is one.
                        new SearchRunnable(ac, 1, "Logging out...") {
                            Response r = null;

                            @Override
                            protected void doSearch() {
                                SearchProvider searchProvider = SearchProvider
                                        .getInstance();
                                r = searchProvider.logOutSSO();
                            }

                            @Override
                            protected void doneLoading() {
                                if (r != null) {
                                    ProjectUtil.doAlertDialog(r.getMessage(), ac,
                                            new OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                    DataProvider.SECURE_LOGIN_SESSION_ID = null;

                                                    ProjectUtil.removePrefParam(
                                                            ProjectUtil.appContext,
                                                            ProjectUtil.TGT);
                                                    ProjectUtil.removePrefParam(
                                                            ProjectUtil.appContext,
                                                            ProjectUtil.ST);
                                                    refreshHomeScreen(r, ac);
                                                    ac.finish();

                                                }
                                            });
                                } else {
                                    String errorText = DataProvider
                                            .getLastError();
                                    if (errorText != null
                                            && errorText.length() > 0) {
                                        ProjectUtil.doAlertDialog(errorText, ac,
                                                false);
                                    }
                                }

                            }
                        }.go();
                        return;
                    }
                }
            } else if (url != null && url.contains("TGT")) {
                updatePrefStringParam(ac, TGT, mParameterMap.get(TGT));
                updatePrefStringParam(ac, ST, mParameterMap.get(ST));
                DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
            }

        }

    }

    /**
     * Applies a server response to the home screen. The splash colour is saved whenever it is
     * present. When the response has a main menu, its groups are marked, and its branding (or the
     * current home brand's when absent) becomes the new home brand. The menu, authentication and
     * branding are then copied into the stored login response before ac finishes. Without a main
     * menu it returns false and does not finish.
     */
    public static boolean refreshHomeScreen(Response res, AppActivity ac) {
        boolean isSuccess = false;
        MainMenu mm = null;
        BrandingInfo brinfo = res != null ? res.getBrinfo() : null;
        String sbgColor = brinfo != null ? brinfo.getSplashBackgroundColor() : null;
        if (sbgColor != null)
            updatePrefStringParam(ac, SPLASH_BG_PARAM, sbgColor);
        if (res != null) {
            mm = res.getMainMenu();
        }
        if (mm != null) {
            rePhraceResponse(res);
            BrandingInfo br = res.getBrinfo();
            if (br == null) br = SearchProvider.getHomeBrand().getBrinfoXmlObject();
            BrandingInformation homeBrand = new BrandingInformation(br);
            SearchProvider.getInstance().setHomeBrand(homeBrand);
            Response r = SearchProvider.getInstance().getLoginServerResp();
            r.setMainMenu(mm);
            r.setAuthenticate(res.getAuthenticate());
            r.setBrinfo((HomeBrandInfo) br);
            ac.finish();
            isSuccess = true;
        }
        return isSuccess;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Write out the guid to external storage
    * The guid will be stored on the SD-card under .realestate/<app package name>/data.important
    */
    public static void writeGuidToExternalStorage(Context ctxt, String content) {
        // Writes content plus a line break to the guid file, replacing any old content. Nothing is
        // written when storage is not mounted or the folder cannot be created, and I/O errors are
        // only logged. readGuidFromExternalStorage reads the first line back without the line
        // break.
        String packageName = ctxt.getPackageName();
        File rootDir = Environment.getExternalStorageDirectory();
        File savingDir = new File(rootDir, EXTGUID_BASE_DIR + packageName);
        if (isExternalStorageWritable() && (savingDir.isDirectory() || savingDir.mkdirs())) {

            File savingFile = new File(savingDir, EXTGUID_FILE_NAME); // the File to save to
            try {
                FileOutputStream f = new FileOutputStream(savingFile);
                PrintWriter pw = new PrintWriter(f);
                pw.println(content);
                pw.flush();
                pw.close();
                f.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "******* File not found.");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "******* This was an IOException.");
            }
        }
    }

    /* Reads the guid written by writeGuidToExternalStorage; null when the file does not exist
     */
    public static String readGuidFromExternalStorage(AppActivity act) {
        // Returns the first line of the guid file; a missing file or an empty file gives null, and
        // a read error after the file opens is only printed.
        String packageName = act.getApplicationContext().getPackageName();
        File rootDir = Environment.getExternalStorageDirectory();
        File savingDir = new File(rootDir, EXTGUID_BASE_DIR + packageName);
        File savingFile = new File(savingDir, EXTGUID_FILE_NAME); // the file the guid was saved to
        String guid = "";
        try {
            InputStream is = new FileInputStream(savingFile);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr, 8192);
            guid = br.readLine();
            Log.i(TAG, "Found an old guid:" + guid);
            isr.close();
            is.close();
            br.close();
        } catch (java.io.FileNotFoundException e) {
            // that's ok, we probably haven't created it yet
            Log.d(TAG, "couldn't find file!");
            guid = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return guid;
    }

}
