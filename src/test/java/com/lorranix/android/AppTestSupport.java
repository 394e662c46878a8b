package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.receivers.BrandingObserver;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.SavedData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh server stand-in: starts the stand-in, points the app at it through
 * the base_url preferences, and drives the screens the way the app joins them.
 */
public abstract class AppTestSupport {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        String base = "http://localhost:" + server.getPort();
        ProjectUtil.updatePrefStringParam(app, ProjectUtil.SERVER_BASEURL_PARAM, base + "/sa/");
        ProjectUtil.updatePrefStringParam(app, ProjectUtil.API_SERVER_BASE_URL_PARAM, base + "/api/");
        resetStatics();
        setLocation(39.7990, -89.6440);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app keeps its state in statics; a test starts from a freshly launched app. */
    private static void resetStatics() throws Exception {
        Field guid = ProjectUtil.class.getDeclaredField("guid");
        guid.setAccessible(true);
        guid.set(null, null);
        DataProvider._jsessionid = "";
        DataProvider.SECURE_LOGIN_SESSION_ID = null;
        DataProvider.SERVER_PARAMS = "";
        DataProvider.clientVariables.clear();
        ProjectUtil.APP_CONFIG = new AppConfig();
        ProjectUtil.isRateDialogueShown = false;
        HomeActivity.curMenu = null;
        HomeActivity.serverInputs.clear();
        CombinedResultScreen.searchResults = null;
        GPSManager.currentLocation = null;
        Field provider = SearchProvider.class.getDeclaredField("instance");
        provider.setAccessible(true);
        provider.set(null, null);
        BrandingObserver.getInstance().deleteObservers();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Puts a GPS fix on the device, as the location service would. */
    protected void setLocation(double latitude, double longitude) {
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
    }

    /** A GPS fix taken now. */
    protected static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Takes the last GPS fix away, as on a device that has none yet. */
    protected void clearLocation() {
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    protected void disableGps() {
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    protected ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Lets the main looper run until the condition holds; background work posts back to it. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the intent resolves to, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing answers " + intent, info);
            intent.setClassName(app, info.activityInfo.name);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected Intent nextIntent(Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Launches the app from its start activity (with this launch intent, or none) and returns the intent of the home screen it opens. */
    protected Intent homeIntent(boolean termsAccepted, Intent launch) {
        ProjectUtil.updatePrefBoolParam(app, ProjectUtil.TERMS_ACCEPT_PARAM, termsAccepted);
        return nextIntent(Robolectric.buildActivity(AppLauncher.class, launch).setup().get());
    }

    /** Launches the app from its start activity and returns the home screen it opens. */
    protected HomeActivity launchHome(boolean termsAccepted) {
        return start(homeIntent(termsAccepted, null));
    }

    /** Waits until the home screen's closest-listings search is done. */
    protected <T extends HomeActivity> T loaded(T home) {
        waitFor("the closest listings", () -> {
            View bar = home.findViewById(R.id.progressBar);
            return bar == null || bar.getVisibility() != View.VISIBLE;
        });
        return home;
    }

    /** Types the text into the home screen's search bar and taps search. */
    protected static void searchFrom(HomeActivity home, String text) {
        ((EditText) home.findViewById(R.id.addressField)).setText(text);
        home.findViewById(R.id.search).performClick();
    }

    /** Opens the fly-out and clicks its row with this name. */
    protected static void chooseFlyOut(HomeActivity home, String name) {
        home.findViewById(R.id.menu_open).performClick();
        ViewGroup list = home.findViewById(R.id.flyOutMenuList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.flyOutItemName))) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no fly-out item " + name);
    }

    /** Taps the menu item titled title, from the menu the screen builds. */
    protected static void pickMenu(Activity screen, String title) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                screen.onOptionsItemSelected(item);
                return;
            }
        }
        fail("no menu item " + title);
    }

    protected AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** True once an alert other than a progress dialog is up. */
    protected boolean alertShown() {
        return latestDialog() != null && latestDialog().isShowing() && !(latestDialog() instanceof ProgressDialog);
    }

    /** Runs the action (a click, a pick) and returns the new alert, other than a progress dialog, it leads to. */
    protected AlertDialog alertAfter(Runnable action) {
        AlertDialog before = latestDialog();
        action.run();
        waitFor("an alert", () -> latestDialog() != before && alertShown());
        return latestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Taps a dialog's button and lets the screen react. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the bottom sheet last shown (sort, share and contact choices); waits for it. */
    protected View sheet() {
        waitFor("a bottom sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The labels a sheet offers, in order, as its rows show them. */
    protected static String options(View sheet) {
        ListView list = sheet.findViewById(R.id.contactOptions);
        StringBuilder labels = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            labels.append(labels.length() > 0 ? ", " : "").append(text(row(list, i), R.id.textView1));
        }
        return labels.toString();
    }

    /** Taps the sheet's option with this label. */
    protected static void choose(View sheet, String label) {
        ListView list = sheet.findViewById(R.id.contactOptions);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (label.equals(text(row(list, i), R.id.textView1))) {
                tapRow(list, i);
                return;
            }
        }
        fail("no option " + label + " in " + options(sheet));
    }

    /** The row at position, drawn by the list's adapter. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at position, as a finger on the list would. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** The text of the TextView with this id inside parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static int backgroundColor(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The user's saved searches and listings, as the server holds them. */
    protected SavedData savedList() {
        SavedData saved = SearchProvider.getInstance().getSavedSearchListNew().getSaveddata();
        assertNotNull("the saved list", saved);
        return saved;
    }
}
