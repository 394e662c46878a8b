/*
 * Wraps the authentication actions the server sends about the user, read by Simple XML. Each
 * action holds the professional and signed-in flags.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's authentication state.
 */
@Root(name = "authenticate", strict = false)
public class Authenticate {
    /**
     * Empty, not null, when no action arrives.
     */
    @ElementList(entry = "authenticationAction", inline = true, required = false)
    private List<AuthenticationAction> authenticationActionList = new ArrayList<AuthenticationAction>();

    public List<AuthenticationAction> getAuthenticationActionList() {
        return authenticationActionList;
    }
}
