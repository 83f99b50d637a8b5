/*
 * Binds AnyURIType's single trimmed URI value to the SAML AuthenticatingAuthority element name.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

public class AuthenticatingAuthority extends AnyURIType {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "AuthenticatingAuthority","saml");

    public AuthenticatingAuthority() {
        super();
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }
}
