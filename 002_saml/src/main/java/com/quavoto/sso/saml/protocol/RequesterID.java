package com.quavoto.sso.saml.protocol;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.AnyURIType;

/**
 * Represents the samlp RequesterID element as an AnyURIType. getQName supplies the qualified name,
 * which Scoping compares against when it picks RequesterID children while parsing.
 */
public class RequesterID extends AnyURIType {

    /** QName QNAME*/
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "RequesterID", "samlp");

    /**
     * RequesterID()
     */
    public RequesterID() {

        super();
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }
}
