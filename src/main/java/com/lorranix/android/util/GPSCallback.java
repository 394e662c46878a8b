package com.lorranix.android.util;

import android.location.Location;

/**
 * Told of each new location GPSManager receives.
 */
public interface GPSCallback {

    void onGPSUpdate(Location location);
}
