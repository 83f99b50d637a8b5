/*
 * Binds AnyURIType's single trimmed URI value to the SAML Audience element name.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

public class Audience extends AnyURIType {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "Audience","saml");

    public Audience() {
        super();
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }
}
