/*
 * Keeps the device's latest location in a static field that any code can read. The field is fed by
 * live updates from the GPS and network providers and by a lookup of the providers' last known
 * fixes. Each instance owns one listener: startListening registers it, stopListening removes it,
 * and each update is stored and then passed to the callback set on that instance. The dialog and
 * the enabled check are static and need no instance.
 */
package com.lorranix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Listens to the GPS and network location providers while a screen is shown, and keeps the
 * latest location for the searches that go by the user's position.
 */
public class GPSManager {
    private static final String TAG = "GPSManager";
    /**
     * Live updates come only from these two providers; the passive provider is read only for
     * last-known fixes.
     */
    private static final String[] LISTENED_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String[] LAST_KNOWN_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    /** The latest location received or looked up; null until there is one. */
    public static Location currentLocation = null;

    private LocationManager locationManager;
    private GPSCallback gpsCallback;

    /**
     * Keeping one listener object lets removeUpdates detach exactly what requestLocationUpdates
     * attached.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            // The callback is read into a local once, so the null check and the call use the same
            // value even if setGPSCallback runs in between.
            GPSCallback callback = gpsCallback;
            if (callback != null) {
                callback.onGPSUpdate(location);
            }
        }

        // Status and provider on/off changes are ignored. A provider enabled later is not listened
        // to until startListening runs again.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return isProviderEnabled(lm, LocationManager.GPS_PROVIDER);
    }

    /** Asks the user to switch the GPS on; Yes opens the location settings. */
    public static void buildAlertMessageNoGps(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This only opens the settings screen; nothing here waits for or checks what the
                // user chooses.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * A null manager, or a provider name the manager rejects, counts as disabled instead of
     * throwing.
     */
    private static boolean isProviderEnabled(LocationManager lm, String provider) {
        try {
            return lm != null && lm.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Requests updates from the enabled GPS and network providers, delivered on the main thread.
     * Without the location permission nothing is requested.
     */
    public void startListening(Context context) {
        // Any earlier registration is removed first, so each call starts from no listener
        // attached.
        stopListening();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        for (String provider : LISTENED_PROVIDERS) {
            if (isProviderEnabled(locationManager, provider)) {
                try {
                    // Zero minimum time and distance ask for every update the provider sends. The
                    // main looper makes onLocationChanged run on the UI thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission for " + provider + " updates", e);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "no " + provider + " provider", e);
                }
            }
        }
    }

    /**
     * Does nothing when not listening. Dropping the manager reference makes a second call a no-op.
     */
    public void stopListening() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
                Log.w(TAG, "could not remove the location updates", e);
            }
            locationManager = null;
        }
    }

    public void setGPSCallback(GPSCallback callback) {
        gpsCallback = callback;
    }

    /**
     * The newest last-known location of the GPS, network and passive providers, or null when none
     * has one. A location found becomes currentLocation.
     */
    public Location getBestLastKnownLocation(Context context) {
        // Uses its own manager reference and leaves the listener and its registration untouched.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : LAST_KNOWN_PROVIDERS) {
            Location location = null;
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for the " + provider + " location", e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no " + provider + " provider", e);
            }
            // The newest fix wins by time stamp: a GPS fix at 1000 ms loses to a network fix at
            // 5000 ms. A provider that throws counts as having no fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // A null result leaves the previous currentLocation in place.
        if (best != null) {
            currentLocation = best;
        }
        return best;
    }
}
