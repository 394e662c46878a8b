/*
 * Holds a server error's code attribute and message element, both null when absent. Inside this
 * package the name Error refers to this class, not java.lang.Error.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An error the server reports, with its status code.
 */
@Root(name = "error", strict = false)
public class Error {
    @Attribute(name = "code", required = false)
    private String code;
    @Element(name = "errorMessage", required = false)
    private String errorMessage;

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
