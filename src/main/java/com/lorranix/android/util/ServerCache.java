package com.lorranix.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The last URLs the data layer sent, by name, so a screen can keep the one it was built from.
 */
public class ServerCache {
    private static final Map<String, String> urls = new HashMap<String, String>();

    public static synchronized void cacheURL(String key, String url) {
        urls.put(key, url);
    }

    public static synchronized String getCachedURL(String key) {
        return urls.get(key);
    }

    public static synchronized void clearURLsCash() {
        urls.clear();
    }
}
