/*
 * Carries two flags read from attributes. A missing attribute leaves its flag false, so absence
 * reads as not professional or not signed in.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Whether the user is a professional and is signed in.
 */
@Root(name = "authenticationAction", strict = false)
public class AuthenticationAction {
    @Attribute(name = "professional", required = false)
    private boolean professional;
    @Attribute(name = "authenticated", required = false)
    private boolean authenticated;

    public boolean isProfessional() {
        return professional;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
