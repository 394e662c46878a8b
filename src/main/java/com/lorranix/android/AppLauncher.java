/*
 * Starts the app. After ProjectUtil.initApp it settles the user's guid and records the screen size
 * in ProjectUtil. It then runs the login through a SearchRunnable: doSearch calls
 * SearchProvider.login, and doneLoading passes the Response to onLogin. onLogin either shows an
 * error dialog, or stores the app config, raises the login count and opens the home screen. The
 * terms of use are shown until their accepted flag is set.
 */
package com.lorranix.android;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Response;

import java.util.UUID;

/**
 * The app's start screen: it initialises the app, makes sure of the user's guid, logs in and
 * opens the home screen (with the terms of use until they are accepted).
 */
public class AppLauncher extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectUtil.initApp(this);
        final String guid = ensureGuid();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Static pixel sizes, set here once per start so other screens can read them from
        // ProjectUtil.
        ProjectUtil.DEVICE_WIDTH = metrics.widthPixels;
        ProjectUtil.DEVICE_HEIGHT = metrics.heightPixels;
        // The anonymous class keeps the answer in its own field, so what doSearch fetched is still
        // there when doneLoading hands it to onLogin.
        SearchRunnable login = new SearchRunnable(this, 1, "Loading...") {
            Response response = null;

            @Override
            protected void doSearch() {
                // On success login also stores the session id, the home brand (with its header
                // image already downloaded) and the sort options in SearchProvider.
                response = SearchProvider.getInstance(AppLauncher.this).login(guid,
                        ProjectUtil.getDeviceID(AppLauncher.this), ProjectUtil.getSignatureAppId(AppLauncher.this),
                        getString(R.string.app_id), ProjectUtil.getAppVersionCode(AppLauncher.this));
            }

            @Override
            protected void doneLoading() {
                onLogin(response);
            }
        };
        login.go();
    }

    /**
     * The stored guid; without one, the guid kept on external storage (from an earlier install)
     * or a new one, which is then stored.
     */
    private String ensureGuid() {
        String guid = ProjectUtil.readPrefStringParam(this, ProjectUtil.GUID_PARAM_NAME);
        // A guid that is empty or only spaces counts as missing, at both the preference and the
        // external-storage step.
        if (guid == null || guid.trim().length() == 0) {
            guid = ProjectUtil.readGuidFromExternalStorage(this);
            if (guid == null || guid.trim().length() == 0) {
                guid = UUID.randomUUID().toString();
            }
            // Trimming means a padded value read from external storage is stored and sent without
            // its spaces.
            guid = guid.trim();
            ProjectUtil.updatePrefStringParam(this, ProjectUtil.GUID_PARAM_NAME, guid);
        }
        // The guid is written out on every start, even when the preference already held it, so the
        // external copy stays current.
        ProjectUtil.writeGuidToExternalStorage(this, guid);
        return guid;
    }

    private void onLogin(Response response) {
        // The message is taken from the answer's own error first, then DataProvider.getLastError,
        // then the generic string. For example, an unreachable server gives a null response, and
        // sendRequest's "Could not connect..." text is shown.
        if (response == null || response.getError() != null) {
            String error = response != null ? response.getError().getErrorMessage() : null;
            if (error == null) {
                error = DataProvider.getLastError();
            }
            if (error == null) {
                error = getString(R.string.general_exception_error);
            }
            ProjectUtil.doAlertDialog(error, this, true);
            return;
        }
        AppConfig config = response.getAppConfig();
        // The config is replaced only when the answer carries one; otherwise the earlier
        // APP_CONFIG stays.
        if (config != null) {
            ProjectUtil.APP_CONFIG = config;
        }
        // The count goes up only after a login without error.
        ProjectUtil.updatePrefIntParam(this, ProjectUtil.PREFLOGINCOUNT, RatingAppUtil.getLoginCount(this) + 1);
        // The flag is true until TERMS_ACCEPT_PARAM reads true. The launching intent's data goes
        // on to the home screen.
        ProjectUtil.showHomeWithTermsOfUse(this, !ProjectUtil.readPrefBoolParam(this, ProjectUtil.TERMS_ACCEPT_PARAM),
                getIntent().getData());
    }
}
