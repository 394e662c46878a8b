package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric kit loader, which is not served by any registry. with() only records
 * which kits the app started.
 */
public final class Fabric {
    /** Marks a class that Fabric can start. */
    public interface Kit {
    }

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
