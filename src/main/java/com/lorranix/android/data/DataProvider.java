package com.lorranix.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Response;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests to its server and reads the XML answers. Every request carries the
 * session id and the parameters a menu item left in SERVER_PARAMS; the last error and status code
 * are kept for the screens.
 */
public class DataProvider {
    private static final String TAG = "DataProvider";

    public static String _baseUrl = "";
    public static String api_server_url = "";
    public static String _jsessionid = "";
    /** The session id that signed in; saved items need the current session to equal it. */
    public static String SECURE_LOGIN_SESSION_ID = null;
    /** A query fragment that goes with every request until the home screen is shown again. */
    public static String SERVER_PARAMS = "";
    public static String APPLICATION_STATE = null;
    /** Placeholders such as "{protocol}" and the values put in URLs in their place. */
    public static Map<String, String> clientVariables = new HashMap<String, String>();

    private static String lastError = null;
    private static String lastStatusCode = null;

    public static String getBaseURL() {
        return _baseUrl;
    }

    public static String getLastError() {
        return lastError;
    }

    public static String getLastStatusCode() {
        return lastStatusCode;
    }

    /**
     * Sends one action with its parameters (null values are left out) and returns the answer, or
     * null when the server could not be reached or answered something unreadable.
     */
    protected Response sendRequest(String action, Map<String, ?> params) {
        StringBuilder url = new StringBuilder(_baseUrl).append(action).append(".action;jsessionid=")
                .append(_jsessionid == null ? "" : _jsessionid).append('?');
        for (Map.Entry<String, ?> param : params.entrySet()) {
            if (param.getValue() != null) {
                url.append(URLEncoder.encode(param.getKey())).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()))).append('&');
            }
        }
        if (SERVER_PARAMS != null && SERVER_PARAMS.length() > 0) {
            url.append(SERVER_PARAMS);
        }
        ServerCache.cacheURL("lastServerAction", url.toString());
        lastError = null;
        lastStatusCode = null;
        Response response = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            try {
                Serializer serializer = new Persister();
                response = serializer.read(Response.class, in);
            } finally {
                in.close();
            }
            if (response.getError() != null) {
                lastError = response.getError().getErrorMessage();
                lastStatusCode = response.getError().getCode();
            }
        } catch (Exception e) {
            Log.e(TAG, action + " failed", e);
            lastError = "Could not connect to server, Please try again later.";
            response = null;
        }
        return response;
    }

    /** Downloads a picture; null when it cannot be had. Call it off the UI thread. */
    public static Bitmap fetchBitmap(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "picture " + url, e);
            return null;
        }
    }
}
