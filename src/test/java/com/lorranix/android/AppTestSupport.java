package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.receivers.BrandingObserver;
import com.lorranix.android.results.enhancedui.CombinedResultScreen;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected void disableGps() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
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

    /** Launches the app from its start activity and returns the home screen it opens. */
    protected HomeActivity launchHome(boolean termsAccepted) {
        ProjectUtil.updatePrefBoolParam(app, ProjectUtil.TERMS_ACCEPT_PARAM, termsAccepted);
        AppLauncher launcher = Robolectric.buildActivity(AppLauncher.class).setup().get();
        return start(nextIntent(launcher));
    }

    protected AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
