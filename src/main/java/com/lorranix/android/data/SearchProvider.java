package com.lorranix.android.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.GPSManager;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.SortOption;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one object the screens ask for data: it logs in, keeps the search state (application type,
 * advanced and refine parameters, saved-search name, sort) and sends every request the app makes.
 */
public class SearchProvider extends DataProvider {
    private static SearchProvider instance;
    private static BrandingInformation homeBrand;

    private Context context;
    private Response loginResponse;
    private String application = "FOR_SALE";
    private final Map<String, String> advancedParams = new LinkedHashMap<String, String>();
    private final Map<String, String> refineParams = new LinkedHashMap<String, String>();
    private String savedSearchName;
    private final Map<String, SortOption> sortOptions = new LinkedHashMap<String, SortOption>();
    private SortOption currentSortOption;
    /** The type of the last search run, which saveCurrentSearch saves. */
    private int currentSearchType = -1;

    public static SearchProvider getInstance() {
        return instance;
    }

    /**
     * Creates the provider on first use and points it at the server: its address comes from the
     * "base_url" and "api_base_url" preferences when set, else from the string resources of the
     * same names.
     */
    public static synchronized SearchProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SearchProvider();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
            String base = ProjectUtil.readPrefStringParam(context, ProjectUtil.SERVER_BASEURL_PARAM);
            String api = ProjectUtil.readPrefStringParam(context, ProjectUtil.API_SERVER_BASE_URL_PARAM);
            _baseUrl = base != null ? base : context.getString(R.string.base_url);
            api_server_url = api != null ? api : context.getString(R.string.api_base_url);
        }
        return instance;
    }

    public static BrandingInformation getHomeBrand() {
        return homeBrand;
    }

    public void setHomeBrand(BrandingInformation brand) {
        homeBrand = brand;
    }

    /** Starts a session; the answer carries the menu, brand, app config and sort options. */
    public Response login(String guid, String deviceId, int sigId, String appId, int version) {
        Response response = sendRequest("Login", params("guid", guid, "deviceid", deviceId, "sigid", sigId,
                "appid", appId, "version", version));
        if (response != null && response.getError() == null) {
            _jsessionid = response.getSessionId();
            loginResponse = response;
            BrandingInformation brand = new BrandingInformation(response.getBrinfo());
            brand.loadHeaderImage();
            homeBrand = brand;
            sortOptions.clear();
            for (SortOption option : response.getSortOptions()) {
                sortOptions.put(option.getLabel(), option);
            }
            currentSortOption = null;
        }
        return response;
    }

    public Response getLoginServerResp() {
        return loginResponse;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void clearAdvancedSearchParams() {
        advancedParams.clear();
        savedSearchName = null;
    }

    public void setAdvancedSearchParams(String name, String value) {
        advancedParams.put(name, value);
    }

    public void resetRefineParameters() {
        refineParams.clear();
    }

    /** The advanced and refine parameters of the current search. */
    public Map<String, String> getSearchParams() {
        Map<String, String> params = new LinkedHashMap<String, String>(advancedParams);
        params.putAll(refineParams);
        return params;
    }

    public void setSavedSearchName(String name) {
        savedSearchName = name;
    }

    /** The sort options by label, in the server's order. */
    public Map<String, SortOption> getSortOptions() {
        return sortOptions;
    }

    /** The option chosen, or the server's first one. */
    public SortOption getCurrentSortOption() {
        if (currentSortOption == null && !sortOptions.isEmpty()) {
            return sortOptions.values().iterator().next();
        }
        return currentSortOption;
    }

    public void setSortOption(String label) {
        currentSortOption = sortOptions.get(label);
    }

    /** The query of the current search: its type, application, sort, location and parameters. */
    private Map<String, String> searchQuery(int searchType) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("searchtype", String.valueOf(searchType));
        query.put("application", application);
        SortOption sort = getCurrentSortOption();
        if (sort != null) {
            query.put("sort", sort.getValue());
        }
        if ((searchType == 0 || searchType == 15 || searchType == 16) && GPSManager.currentLocation != null) {
            query.put("lat", String.valueOf(GPSManager.currentLocation.getLatitude()));
            query.put("lon", String.valueOf(GPSManager.currentLocation.getLongitude()));
        }
        if (searchType == 7 && savedSearchName != null) {
            query.put("savedsearch", savedSearchName);
        }
        query.putAll(getSearchParams());
        return query;
    }

    /**
     * Runs a search of the given type for one page and adds that page's places to results: a
     * listing with units becomes a Location, any other a Property. An error marks the results.
     */
    public void search(int searchType, int page, PlaceResults results, int resultsPerPage) {
        currentSearchType = searchType;
        Map<String, String> query = searchQuery(searchType);
        Map<String, Object> params = new LinkedHashMap<String, Object>(query);
        params.put("page", page);
        params.put("pagesize", resultsPerPage > 0 ? resultsPerPage : 10);
        Response response = sendRequest("Search", params);
        if (response == null || response.getError() != null) {
            results.setError(searchType);
            return;
        }
        query.put("applicationType", application);
        results.setPage(searchType, page, response.getTotalCount(), response.getSummary(),
                response.getSearchInfo(), response.getPlaceHolderImage(), query);
        results.setBrand(response.getBrinfo() != null ? new BrandingInformation(response.getBrinfo()) : homeBrand);
        for (com.lorranix.android.xml.Property listing : response.getProperties()) {
            results.addPlace(listing.getUnitCount() > 0 ? new Location(listing) : new Property(listing));
        }
    }

    /** One page of a building's units. */
    public Property[] getLocationView(AbstractPlace location, int position, int page, int searchType) {
        Response response = sendRequest("LocationView", params("propid", ((Location) location).getPropertyId(),
                "searchtype", searchType, "page", page, "pagesize", 10));
        if (response == null || response.getError() != null) {
            return null;
        }
        List<com.lorranix.android.xml.Property> units = response.getProperties();
        Property[] places = new Property[units.size()];
        for (int i = 0; i < places.length; i++) {
            places[i] = new Property(units.get(i));
        }
        return places;
    }

    /** The whole listing with this id, or null. */
    public com.lorranix.android.xml.Property getPropertyDetail(String propId) {
        Response response = sendRequest("PropertyDetail", params("propid", propId));
        return response != null && !response.getProperties().isEmpty() ? response.getProperties().get(0) : null;
    }

    /** Request parameters from names and values in turn. */
    private static Map<String, Object> params(Object... namesAndValues) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /** The answer's message, or null when there is none or an error. */
    private static String messageOf(Response response) {
        return response != null && response.getError() == null ? response.getMessage() : null;
    }

    public Response getSavedSearchListNew() {
        return sendRequest("SavedList", params());
    }

    public String saveProperty(String propId, String name, String brandCode) {
        return messageOf(sendRequest("SaveProperty", params("propid", propId, "name", name, "brand", brandCode)));
    }

    /** Saves the last search run, with its type and parameters, under the name given. */
    public String saveCurrentSearch(String name, String brandCode) {
        Map<String, Object> params = new LinkedHashMap<String, Object>(searchQuery(currentSearchType));
        params.put("name", name);
        params.put("brand", brandCode);
        return messageOf(sendRequest("SaveSearch", params));
    }

    public String deleteSearch(String name, String applicationType) {
        return delete("DeleteSearch", name, applicationType);
    }

    public String deleteListing(String name, String applicationType) {
        return delete("DeleteListing", name, applicationType);
    }

    /** Deletes a saved item; the answer is the server's message, or its error. */
    private String delete(String action, String name, String applicationType) {
        String message = messageOf(sendRequest(action, params("name", name, "application", applicationType)));
        return message != null ? message : getLastError();
    }

    /** The text (T, F, W) or e-mail (E) that shares the app. */
    public Response getAppSharingData(String guid, String shareType) {
        return sendRequest("AppShare", params("type", shareType, "guid", guid));
    }

    public Response getSMSSharingData(String propId, String shareType) {
        return sendRequest("ShareListing", params("propid", propId, "type", shareType));
    }

    public Response getEmailSharingData(String propId, String shareType) {
        return getSMSSharingData(propId, shareType);
    }

    public Response getFriendEmailListing(String propId) {
        return sendRequest("EmailListing", params("propid", propId));
    }

    public String getSmsMsg(String propId, String phone) {
        return messageOf(sendRequest("SmsListing", params("propid", propId, "phone", phone)));
    }

    public Response getTextBroker(String propId, String brandCode, String number, String origin) {
        return sendRequest("TextBroker", params("propid", propId, "brand", brandCode, "number", number, "origin", origin));
    }

    public void logCall(String number, String propId, String trackingType, String brandCode, String origin) {
        sendRequest("LogCall", params("number", number, "propid", propId, "type", trackingType, "brand", brandCode, "origin", origin));
    }

    public Response reterivingOfficeAgentSearchScreen(String guid, int sigId) {
        return sendRequest("OfficeAgentScreen", params("guid", guid, "sigid", sigId));
    }

    /** Runs an agent or office search; action is "AgentSearch.action" or "OfficeSearch.action". */
    public Response getOfficeAgentList(String action, Map<String, Object> params) {
        return sendRequest(action.replace(".action", ""), params);
    }

    public Response reBrandUserWithEchoParams(String echoParams, String deviceId, String guid, int sigId) {
        return sendRequest("Rebrand", params("echo", echoParams, "deviceid", deviceId, "guid", guid, "sigid", sigId));
    }

    /** Confirms a sign-in made on the web; params is the deep link's encoded query. */
    public Response webAuthenticateConform(String action, String params) {
        Map<String, Object> query = params("action", action);
        Map<String, String> linkParams = ProjectUtil.getQueryMap(params);
        if (linkParams != null) {
            query.putAll(linkParams);
        }
        return sendRequest("WebAuthenticate", query);
    }

    public Response logOutSSO() {
        Response response = sendRequest("Logout", params());
        return response != null && response.getError() == null ? response : null;
    }

    public String getCarrier() {
        TelephonyManager tm = context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        return tm != null ? tm.getNetworkOperatorName() : "";
    }
}
