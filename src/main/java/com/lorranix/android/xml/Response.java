/*
 * Maps the response root element onto one object whose parts are all optional, so each reply fills
 * only the elements it carries and leaves the rest null, 0 for totalCount, or empty for the three
 * lists. Unknown elements are skipped rather than failing the read. Callers read parts through
 * getters; brinfo, mainMenu and authenticate also have setters, so code can replace those parts
 * after parsing.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to every request the app sends; each request fills the parts it needs.
 */
@Root(name = "response", strict = false)
public class Response {
    @Element(name = "sessionId", required = false)
    private String sessionId;
    @Element(name = "message", required = false)
    private String message;
    @Element(name = "error", required = false)
    private Error error;
    @Element(name = "brinfo", required = false)
    private HomeBrandInfo brinfo;
    @Element(name = "mainMenu", required = false)
    private MainMenu mainMenu;
    @Element(name = "appConfig", required = false)
    private AppConfig appConfig;
    @Element(name = "dialog", required = false)
    private ActionDialog dialog;
    @Element(name = "authenticate", required = false)
    private Authenticate authenticate;
    /**
     * Inline list: sortOption entries sit directly under the response root with no wrapping
     * element, and the initial empty list stays when none appear.
     */
    @ElementList(entry = "sortOption", inline = true, required = false)
    private List<SortOption> sortOptions = new ArrayList<SortOption>();
    /**
     * A primitive, so a reply without totalCount reads as 0 and cannot be told apart from an
     * explicit zero.
     */
    @Element(name = "totalCount", required = false)
    private int totalCount;
    @Element(name = "summary", required = false)
    private String summary;
    @Element(name = "searchInfo", required = false)
    private String searchInfo;
    @Element(name = "placeHolderImage", required = false)
    private Image placeHolderImage;
    /**
     * Only property entries directly under the root land here, not the property element nested
     * inside each saved listing.
     */
    @ElementList(entry = "property", inline = true, required = false)
    private List<Property> properties = new ArrayList<Property>();
    @Element(name = "saveddata", required = false)
    private SavedData saveddata;
    @Element(name = "share", required = false)
    private Share share;
    @Element(name = "email", required = false)
    private Email email;
    @Element(name = "smsMessage", required = false)
    private SMSMessage smsMessage;
    @Element(name = "addresses", required = false)
    private Addresses addresses;
    @Element(name = "officeagentRefines", required = false)
    private OfficeagentRefines officeagentRefines;
    /**
     * Each contactInfo element directly under the root becomes one entry, kept in document order.
     */
    @ElementList(entry = "contactInfo", inline = true, required = false)
    private List<ContactInfo> contacts = new ArrayList<ContactInfo>();

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    public Error getError() {
        return error;
    }

    public HomeBrandInfo getBrinfo() {
        return brinfo;
    }

    /**
     * Replaces the parsed brand info; nothing checks for null, so passing null clears it.
     */
    public void setBrinfo(HomeBrandInfo brinfo) {
        this.brinfo = brinfo;
    }

    public MainMenu getMainMenu() {
        return mainMenu;
    }

    public void setMainMenu(MainMenu mainMenu) {
        this.mainMenu = mainMenu;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public ActionDialog getDialog() {
        return dialog;
    }

    public Authenticate getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(Authenticate authenticate) {
        this.authenticate = authenticate;
    }

    /**
     * Returns the list field itself, not a copy, so changes a caller makes show up in this
     * response.
     */
    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getSearchInfo() {
        return searchInfo;
    }

    public Image getPlaceHolderImage() {
        return placeHolderImage;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public SavedData getSaveddata() {
        return saveddata;
    }

    public Share getShare() {
        return share;
    }

    public Email getEmail() {
        return email;
    }

    public SMSMessage getSmsMessage() {
        return smsMessage;
    }

    public Addresses getAddresses() {
        return addresses;
    }

    public OfficeagentRefines getOfficeagentRefines() {
        return officeagentRefines;
    }

    public List<ContactInfo> getContacts() {
        return contacts;
    }
}
