package com.lorranix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the home-screen tests: launching HomeScreen9 (also from a deep link) and using its menus, tabs, dialogs and sheets. */
public abstract class HomeTestSupport extends AppTestSupport {

    /** The home screen after the login, with the closest-listings search done. */
    protected HomeScreen9 home() {
        return loaded(homeController(null).get());
    }

    /** Launches the app from a deep link (as the browser would) and returns its home screen's controller. */
    protected ActivityController<HomeScreen9> homeController(String link) {
        ProjectUtil.updatePrefBoolParam(app, ProjectUtil.TERMS_ACCEPT_PARAM, true);
        Intent launch = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        launch.setClass(app, AppLauncher.class);
        AppLauncher launcher = Robolectric.buildActivity(AppLauncher.class, launch).setup().get();
        Intent home = nextIntent(launcher);
        home.setClass(app, HomeScreen9.class);
        return Robolectric.buildActivity(HomeScreen9.class, home).setup();
    }

    /** Opens a home screen the way the app goes home after signing in (ProjectUtil.goHome). */
    protected HomeScreen9 goHome() {
        Intent home = new Intent("Home");
        home.addCategory(app.getString(R.string.home_template));
        home.addCategory(app.getPackageName());
        return loaded(start(home));
    }

    protected HomeScreen9 loaded(HomeScreen9 home) {
        waitFor("the closest listings", () -> {
            View bar = home.findViewById(R.id.progressBar);
            return bar == null || bar.getVisibility() != View.VISIBLE;
        });
        return home;
    }

    /** Clicks the fly-out row with this name, as the user does after opening the drawer. */
    protected void chooseFlyOut(HomeScreen9 home, String name) {
        home.findViewById(R.id.menu_open).performClick();
        ViewGroup list = home.findViewById(R.id.flyOutMenuList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.flyOutItemName);
            if (name.equals(text.getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no fly-out item " + name);
    }

    /** The names of the fly-out rows, in order. */
    protected String flyOutNames(HomeScreen9 home) {
        ViewGroup list = home.findViewById(R.id.flyOutMenuList);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.flyOutItemName);
            names.append(i > 0 ? ", " : "").append(text.getText());
        }
        return names.toString();
    }

    protected void showTab(HomeScreen9 home, int tab) {
        TabHost tabs = home.findViewById(R.id.listingDisplayTabs);
        tabs.getTabWidget().getChildTabViewAt(tab).performClick();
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

    protected static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bottom sheet last shown (contact and share choices). */
    protected Dialog sheet() {
        waitFor("a bottom sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.contactOptions) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The labels a sheet offers, in order, as its rows show them. */
    protected static String options(Dialog sheet) {
        ListView list = sheet.findViewById(R.id.contactOptions);
        StringBuilder labels = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            labels.append(labels.length() > 0 ? ", " : "").append(label(list, i));
        }
        return labels.toString();
    }

    private static String label(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
    }

    /** Taps the sheet's row with this label. */
    protected void choose(Dialog sheet, String label) {
        ListView list = sheet.findViewById(R.id.contactOptions);
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (label.equals(label(list, i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no option " + label + " in " + options(sheet));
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
