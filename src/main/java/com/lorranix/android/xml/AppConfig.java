package com.lorranix.android.xml;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings from the login answer, looked up by key.
 */
@Root(name = "appConfig", strict = false)
public class AppConfig {
    @ElementMap(entry = "config", key = "key", value = "value", attribute = true, inline = true, required = false)
    private Map<String, String> values = new HashMap<String, String>();

    public String getValue(String key) {
        return values.get(key);
    }
}
