package com.lorranix.android.model;

import android.graphics.Bitmap;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.xml.Courtesy;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicators;

import java.util.ArrayList;
import java.util.List;

/**
 * A place in the results tree: a result set holds listings and buildings, and a building holds its
 * units. A place shows the server's listing data it wraps and knows its parent and its index there.
 */
public abstract class AbstractPlace {
    public AbstractPlace _parent;
    public int _myIndex;
    /** The server's listing; null for a result set. */
    protected com.lorranix.android.xml.Property data;
    protected final List<AbstractPlace> places = new ArrayList<AbstractPlace>();
    protected int totalPlaces;
    protected BrandingInformation brand;
    private Bitmap disclaimerLogo;

    protected AbstractPlace(com.lorranix.android.xml.Property data) {
        this.data = data != null ? data : new com.lorranix.android.xml.Property();
    }

    /** True while the place lacks data that forwardFill fetches. */
    public abstract boolean needsData();

    /** Fetches the missing data; call it off the UI thread. */
    public abstract void forwardFill();

    public AbstractPlace getPlace(int index) {
        synchronized (places) {
            return index >= 0 && index < places.size() ? places.get(index) : null;
        }
    }

    public int placeCount() {
        synchronized (places) {
            return places.size();
        }
    }

    /** All the places the server has under this one, loaded or not. */
    public int getTotalPlaces() {
        return totalPlaces;
    }

    public void addPlace(AbstractPlace place) {
        synchronized (places) {
            place._parent = this;
            place._myIndex = places.size();
            places.add(place);
        }
    }

    public BrandingInformation getBrand() {
        if (brand == null && data.getBrinfo() != null) {
            brand = new BrandingInformation(data.getBrinfo());
        }
        if (brand != null) {
            return brand;
        }
        return _parent != null ? _parent.getBrand() : SearchProvider.getHomeBrand();
    }

    public String getStreet() {
        return data.getStreet();
    }

    public String getUnit() {
        return data.getUnit();
    }

    public String getCity() {
        return data.getCity();
    }

    public String getState() {
        return data.getState();
    }

    public String getZip() {
        return data.getZip();
    }

    /** Street (and unit) on the first line, "City, ST ZIP" on the second. */
    public String getAddress() {
        return (getStreet() != null ? getStreet() : "") + (getUnit() != null ? " #" + getUnit() : "") + "\n"
                + getCity() + ", " + getState() + " " + getZip();
    }

    public double getLatitude() {
        return data.getLatitude();
    }

    public double getLongitude() {
        return data.getLongitude();
    }

    public DisplayAttributes getDisplayAttr() {
        return data.getDisplayAttributes();
    }

    public String getPrice() {
        DisplayAttributes da = getDisplayAttr();
        return da != null && da.getDisplayPrice() != null ? da.getDisplayPrice() : data.getPrice();
    }

    public String getDistance() {
        return data.getDistance();
    }

    public String getLister() {
        Courtesy c = data.getCourtesy();
        return c != null ? c.getLabel() + " " + c.getValue() : null;
    }

    public String getThumbnailUrl() {
        return data.getThumbnail() != null ? data.getThumbnail().getImageURL() : null;
    }

    public Indicators getShortIndicators() {
        return data.getIndicators();
    }

    public Indicators getLongIndicators() {
        return data.getLongIndicators();
    }

    public int getImageCount() {
        return data.getImages().size();
    }

    public String getImageUrl(int index) {
        return data.getImages().get(index).getImageURL();
    }

    public boolean isRestricted() {
        return data.isRestricted();
    }

    private Disclaimer disclaimer() {
        return data.getDetails() != null ? data.getDetails().getDisclaimer() : null;
    }

    public String getDisclaimer() {
        return disclaimer() != null ? disclaimer().getText() : null;
    }

    public String getDisclaimerLogoURL() {
        Image logo = disclaimer() != null ? disclaimer().getLogo() : null;
        return logo != null ? logo.getImageURL() : null;
    }

    public boolean isShowDisclimerInSearch() {
        return disclaimer() != null && disclaimer().isLogoInSearchResult();
    }

    /** The disclaimer logo once downloadThumbnail has fetched it. */
    public Bitmap getDisclaimerLogo() {
        return disclaimerLogo;
    }

    /** Fetches the disclaimer logo shown in list rows; call it off the UI thread. */
    public void downloadThumbnail() {
        String url = getDisclaimerLogoURL();
        if (disclaimerLogo == null && url != null) {
            disclaimerLogo = DataProvider.fetchBitmap(url);
        }
    }
}
