package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

/**
 * EncryptedAttribute, A container for encrypted SAML Attribute element content.
 */
public class EncryptedAttribute extends  EncryptedElementType {
	
	/** Qualified name for EncryptedAttribute.  */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",	"EncryptedAttribute", "saml");
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		// Gives the shared encrypted container type the EncryptedAttribute element name.
		return QNAME;
	}

}
