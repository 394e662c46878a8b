package com.lorranix.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects too large for an intent, kept by key: a screen puts its results here and passes the key
 * as the "chacheParam" extra, and the screen it starts reads them back.
 */
public class DataDictionary {
    private static DataDictionary instance = new DataDictionary();
    private final Map<String, Object> data = new HashMap<String, Object>();

    public static void initiate() {
        instance = new DataDictionary();
    }

    public static DataDictionary getInstance() {
        return instance;
    }

    public synchronized void putData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }
}
