/*
 * Holds one contact card, person or office, read by Simple XML from child elements. Every field is
 * optional and stays null when absent.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Who to contact: an agent or office with phone, e-mail and photo.
 */
@Root(name = "contactInfo", strict = false)
public class ContactInfo {
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "companyName", required = false)
    private String companyName;
    @Element(name = "phone", required = false)
    private String phone;
    @Element(name = "email", required = false)
    private String email;
    @Element(name = "message", required = false)
    private String message;
    /**
     * Kept as raw text. Nothing in this class checks it against a set of form types.
     */
    @Element(name = "leadFormType", required = false)
    private String leadFormType;
    /**
     * AgentPhoto inherits the url and lastModified attributes from Image, so the photo link comes
     * from getImageURL.
     */
    @Element(name = "agentPhoto", required = false)
    private AgentPhoto agentPhoto;

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getLeadFormType() {
        return leadFormType;
    }

    public AgentPhoto getAgentPhoto() {
        return agentPhoto;
    }
}
