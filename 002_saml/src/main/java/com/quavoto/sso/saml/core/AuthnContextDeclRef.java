package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;

/**
 * SAML AuthnContextDeclRef, Specifies a URI reference identifying an authentication context declaration that the
 * authenticating authority follows if producing an assertion.
 */
public class AuthnContextDeclRef extends AnyURIType {
	
	/** Qualified name for AuthnContextDeclRef. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextDeclRef",
			"saml");
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		// Same base type as the class ref; only this qualified name marks it as a declaration
		// reference.
		return QNAME;
	}
}
