package com.lorranix.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabHost and its TabSpec with a simplified shadow that puts tab indicators outside the
 * TabWidget and never hides the other tabs' content. This empty shadow takes its place, so the
 * framework's own TabHost runs, as it does on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets the framework's own TabSpec run, whose indicators the real TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
