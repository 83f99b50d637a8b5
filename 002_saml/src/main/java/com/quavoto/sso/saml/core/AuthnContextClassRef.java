package com.quavoto.sso.saml.core;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.AuthnContextClassURI;

/**
 * SAML AuthnContextClassRef, Specifies a URI identifying an authentication context class that describes the
 * authentication context declaration that the authenticating authority follows if producing an assertion.
 */
public class AuthnContextClassRef extends AnyURIType implements AuthnContextClassURI {
	
	/** Qualified name for AuthnContextClassRef. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextClassRef",
			"saml");
	
	/** 
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		// Returning this name is what lets AuthnContext.unmarshalChild tell this URI element apart
		// from the declaration ref, which shares the same base type.
		return QNAME;
	}
}
