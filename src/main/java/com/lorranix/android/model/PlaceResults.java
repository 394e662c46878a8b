/*
 * Root of the results tree. It holds the paging state, the summary and info texts, the search
 * parameters, the placeholder image, and its own coordinates and disclaimer. It overrides the
 * AbstractPlace getters that would otherwise read the wrapped listing. setPage replaces the page
 * fields and clears the error flag, while setError only sets the type and the flag. Its places
 * arrive through addPlace, and it never fetches data itself.
 */
package com.lorranix.android.model;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.xml.Image;

import java.util.HashMap;
import java.util.Map;

/**
 * The places one search found, loaded a page at a time, with what the server said about them.
 */
public class PlaceResults extends AbstractPlace {
    private int searchType;
    private int currentPage;
    private boolean error;
    private double latitude;
    private double longitude;
    private String summaryText;
    private String searchInfo;
    private String disclaimer;
    private String disclaimerLogoURL;
    private Image placeHolderImage;
    /**
     * Empty until setPage runs; setPage then stores the caller's map reference itself, not a copy.
     */
    private Map<String, String> searchParameters = new HashMap<String, String>();

    public PlaceResults() {
        super(null);
    }

    /** Sets up a result set built by hand rather than by a search. */
    public void init(int totalPlaces, int resultsPerPage, int searchType, int currentPage) {
        this.totalPlaces = totalPlaces;
        this.searchType = searchType;
        this.currentPage = currentPage;
    }

    /** Takes one page of a search's answer; its places are added by the caller. */
    public void setPage(int searchType, int page, int totalPlaces, String summaryText,
                        String searchInfo, Image placeHolderImage, Map<String, String> searchParameters) {
        // Each call overwrites every page field, including the parameters, with what the caller
        // passes, nulls included.
        this.searchType = searchType;
        this.currentPage = page;
        this.totalPlaces = totalPlaces;
        this.summaryText = summaryText;
        this.searchInfo = searchInfo;
        this.placeHolderImage = placeHolderImage;
        this.searchParameters = searchParameters;
        // Cleared so a good page after a failed one is no longer reported as an error.
        this.error = false;
    }

    public void setError(int searchType) {
        this.searchType = searchType;
        // Leaves the previous page's fields and places as they were.
        this.error = true;
    }

    public void setTotalProperties(int total) {
        totalPlaces = total;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getSearchType() {
        return searchType;
    }

    public boolean isError() {
        return error;
    }

    public boolean isEmpty() {
        // Counts loaded places, not totalPlaces. For example, totalPlaces 40 with no places added
        // still counts as empty.
        return placeCount() == 0;
    }

    public void setBrand(BrandingInformation brand) {
        this.brand = brand;
    }

    public Image getPlaceHolderImage() {
        return placeHolderImage;
    }

    /** The parameters the search was sent with, applicationType among them. */
    public Map<String, String> getSearchParameters() {
        return searchParameters;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getSearchInfo() {
        return searchInfo;
    }

    public void setPlaceCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        // Returns the stored coordinates, which stay 0.0 until setPlaceCoordinates runs; it does
        // not read the wrapped listing.
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    @Override
    public String getDisclaimer() {
        // Reads the field set by setDisclaimer instead of the listing's details, and stays null
        // until that call.
        return disclaimer;
    }

    public void setDisclaimerLogo(String url) {
        disclaimerLogoURL = url;
    }

    @Override
    public String getDisclaimerLogoURL() {
        return disclaimerLogoURL;
    }

    @Override
    public boolean needsData() {
        // Always false, so callers that check needsData first never run forwardFill on a result
        // set.
        return false;
    }

    @Override
    public void forwardFill() {
    }
}
