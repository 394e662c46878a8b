package com.lorranix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import com.lorranix.android.lib.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the home-screen tests: launching HomeScreen9 (also from a deep link) and using its menus, tabs, dialogs and pages. */
public abstract class HomeTestSupport extends AppTestSupport {

    /** The home screen after the login, with the closest-listings search done. */
    protected HomeScreen9 home() {
        return loaded(homeController(null).get());
    }

    /** Launches the app from a deep link (as the browser would) and returns its home screen's controller. */
    protected ActivityController<HomeScreen9> homeController(String link) {
        Intent launch = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        launch.setClass(app, AppLauncher.class);
        Intent home = homeIntent(true, launch);
        home.setClass(app, HomeScreen9.class);
        return Robolectric.buildActivity(HomeScreen9.class, home).setup();
    }

    /** Signs in through the sign-in deep link, confirms its alert and returns the screen it opened. */
    protected HomeScreen9 signInByLink() {
        HomeScreen9 screen = homeController("moderealty://Authenticate?action=signin").get();
        press(alert("You are signed in."), DialogInterface.BUTTON_NEUTRAL);
        return screen;
    }

    /** Opens a home screen the way the app goes home after signing in (ProjectUtil.goHome). */
    protected HomeScreen9 goHome() {
        Intent home = new Intent("Home");
        home.addCategory(app.getString(R.string.home_template));
        home.addCategory(app.getPackageName());
        return loaded(start(home));
    }

    /** The names of the fly-out rows, in order. */
    protected String flyOutNames(HomeScreen9 home) {
        ViewGroup list = home.findViewById(R.id.flyOutMenuList);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i > 0 ? ", " : "").append(text(list.getChildAt(i), R.id.flyOutItemName));
        }
        return names.toString();
    }

    protected void showTab(HomeScreen9 home, int tab) {
        TabHost tabs = home.findViewById(R.id.listingDisplayTabs);
        tabs.getTabWidget().getChildTabViewAt(tab).performClick();
    }

    /** The pager's page whose view textId shows this text. */
    protected static View page(ViewPager pager, int textId, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text.equals(text(pager.getChildAt(i), textId))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    /** The alert showing this message (waits for it). */
    protected AlertDialog alert(String message) {
        Predicate<AlertDialog> saying = d -> message.equals(String.valueOf(shadowOf(d).getMessage()));
        waitFor("the alert \"" + message + "\"", () -> showing(saying) != null);
        return showing(saying);
    }

    /** The alert showing this title, for alerts that show a view instead of a message (waits for it). */
    protected AlertDialog alertTitled(String title) {
        waitFor("the alert titled \"" + title + "\"", () -> showing(d -> title.equals(title(d))) != null);
        return showing(d -> title.equals(title(d)));
    }

    private static AlertDialog showing(Predicate<AlertDialog> which) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && which.test((AlertDialog) d)) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** Whether an alert with this title has been shown. */
    protected static boolean shown(String title) {
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && title.equals(title((AlertDialog) d)));
    }

    /** The button with this text inside the view. */
    protected static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void assertAction(String action, Intent intent) {
        assertEquals(action, intent.getAction());
    }
}
