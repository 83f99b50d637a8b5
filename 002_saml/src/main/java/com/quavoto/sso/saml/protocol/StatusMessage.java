/*
 * Represents the samlp StatusMessage element as a StringType. Status matches children against this
 * QNAME and builds one of these for the message text it holds.
 */
package com.quavoto.sso.saml.protocol;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.StringType;

public class StatusMessage extends StringType {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "StatusMessage", "samlp");

    /**
     * StatusMessage()
     */
    public StatusMessage() {

        super();
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }
}
