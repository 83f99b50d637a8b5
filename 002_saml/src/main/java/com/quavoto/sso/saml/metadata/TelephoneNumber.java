package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.StringType;

/** TelephoneNumber 엔트리. */
public class TelephoneNumber extends StringType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "TelephoneNumber", "md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Shared constant naming md:TelephoneNumber; one instance serves every object of this
		// class.
		return QNAME;
	}
}
