/*
 * Holds an e-mail's recipients, subject and body as read by Simple XML, and hands out the
 * recipients as an array.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail ready to send.
 */
@Root(name = "email", strict = false)
public class Email {
    @ElementList(entry = "to", inline = true, required = false)
    private List<String> to = new ArrayList<String>();
    @Element(name = "subject", required = false)
    private String subject;
    @Element(name = "body", required = false)
    private String body;

    /**
     * Copies into a new array sized to the list. An empty list gives an empty array, and changes
     * to the array leave the list alone.
     */
    public String[] getTo() {
        return to.toArray(new String[0]);
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
