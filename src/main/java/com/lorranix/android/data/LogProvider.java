package com.lorranix.android.data;

import android.content.Context;

/**
 * Tells the server about calls placed to an agent or office, for the brand's call tracking.
 */
public class LogProvider {
    private final Context context;

    public LogProvider(Context context) {
        this.context = context;
    }

    public void LogSupportCall(String number, String brandCode, String origin) {
        SearchProvider.getInstance(context).logCall(number, null, "S", brandCode, origin);
    }

    public void LogPhoneCall(String number, String propId, String trackingType, String brandCode, String origin) {
        SearchProvider.getInstance(context).logCall(number, propId, trackingType, brandCode, origin);
    }
}
