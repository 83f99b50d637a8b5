package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

/**
 * EncryptedAssertion, A container in which the encrypted content of a saml:Assertion element can be placed.
 */
public class EncryptedAssertion extends EncryptedElementType {

	/** Qualified name for EncryptedAssertion. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "EncryptedAssertion",
			"saml");

	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	@Override
	public SAMLQName getQName() {
		// Only the element name differs from EncryptedAttribute; the encrypted content handling
		// comes from EncryptedElementType.
		return QNAME;
	}

}
