/*
 * Binds StringType's text content to the SAML AttributeValue element name.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

public class AttributeValue extends StringType {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "AttributeValue","saml");

    public AttributeValue() {
        super();
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }
}
