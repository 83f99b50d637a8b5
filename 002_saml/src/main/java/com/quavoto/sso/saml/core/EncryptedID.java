/*
 * Binds the shared encrypt and decrypt behaviour to the SAML 2.0 assertion-namespace EncryptedID
 * element name.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

public class EncryptedID extends EncryptedElementType {

	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "EncryptedID", "saml");

	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}

}
