/*
 * Represents the samlp NewID element as a StringType. Its only behavior of its own is returning
 * its protocol qualified name from getQName for the inherited text handling.
 */
package com.quavoto.sso.saml.protocol;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.StringType;

public class NewID extends StringType {

    /** QName QNAME*/
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "NewID", "samlp");

    /**
     * NewID()
     */
    public NewID() {

        super();
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }
}
