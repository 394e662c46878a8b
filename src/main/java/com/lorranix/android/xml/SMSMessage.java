/*
 * Holds the body text read from an smsMessage element; body stays null when the element lacks one.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A text message ready to send.
 */
@Root(name = "smsMessage", strict = false)
public class SMSMessage {
    @Element(name = "body", required = false)
    private String body;

    public String getBody() {
        return body;
    }
}
