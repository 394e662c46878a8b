package com.lorranix.android.model;

import com.lorranix.android.xml.Courtesy;
import com.lorranix.android.xml.Disclaimer;
import com.lorranix.android.xml.PropertyDetail;

/**
 * One listing. A listing made from its id alone needs its data, which forwardFill fetches.
 */
public class Property extends AbstractPlace {
    private boolean loaded;
    private String id;
    private String thumbnail;

    /** An empty listing; loaded says whether it already has its data. */
    public Property(boolean loaded) {
        super(null);
        this.loaded = loaded;
    }

    public Property(com.lorranix.android.xml.Property data) {
        super(data);
        this.loaded = true;
        this.id = data.getPropId();
    }

    /** Takes the data of a listing fetched from the server. */
    void fill(com.lorranix.android.xml.Property filled) {
        data = filled;
        brand = null;
        loaded = true;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPropertyId() {
        return id;
    }

    public String getApplicationType() {
        return data.getApplicationType();
    }

    public String getDescription() {
        return data.getDescription();
    }

    public boolean isShowListerInBigPhoto() {
        PropertyDetail details = data.getDetails();
        Disclaimer disclaimer = details != null ? details.getDisclaimer() : null;
        return disclaimer != null && disclaimer.isShowListerInBigPhoto();
    }

    public void setThumbnail(String url) {
        thumbnail = url;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnail != null ? thumbnail : super.getThumbnailUrl();
    }

    @Override
    public boolean needsData() {
        return !loaded;
    }

    @Override
    public void forwardFill() {
        com.lorranix.android.xml.Property filled = DataFacade.getDataObj().getPropertyDetail(id);
        if (filled != null) {
            fill(filled);
        }
    }
}
