/*
 * Represents the samlp NewEncryptedID element. It reuses EncryptedElementType for all content
 * handling and only supplies, through getQName, the qualified name under which that content is
 * written and recognized.
 */
package com.quavoto.sso.saml.protocol;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.EncryptedElementType;

public class NewEncryptedID extends EncryptedElementType {

    /** QName QNAME*/
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "NewEncryptedID", "samlp");

    /**
     * NewEncryptedID()
     */
    public NewEncryptedID() {

        super();
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }
}
