package com.lorranix.android;

import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.RatingAppUtil;

/**
 * Base of the result screens: it gives them the server, the brand and the header bar, and runs
 * their doOnCreate once the server is at hand.
 */
public class ActivityCommon extends AppActivity {
    /** The brand handed to the save screen (search.SaveSearch). */
    public static BrandingInformation _savedBrand;

    protected SearchProvider _server;
    protected BrandingInformation _brandConfig;
    protected RelativeLayout _headerBar;
    protected boolean _showCallButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _server = SearchProvider.getInstance(this);
        doOnCreate();
    }

    /** Called at the end of onCreate; subclasses build their screen here. */
    public void doOnCreate() {
    }

    /** Screens with a header bar override this to build it. */
    public void addHeaderBar(boolean showCallButton) {
    }

    protected void doAlertDialog(String msg, boolean goBack) {
        ProjectUtil.doAlertDialog(msg, this, goBack);
    }

    protected void sendIntent(String target, Object... extras) {
        ProjectUtil.sendIntent(this, target, extras);
    }

    protected int getLoginCount() {
        return RatingAppUtil.getLoginCount(this);
    }
}
