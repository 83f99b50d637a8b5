/*
 * Endpoint metadata element in a local extension namespace that reuses EndpointType's Binding,
 * Location and ResponseLocation attribute handling.
 */
package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

public class AuthAssertionService extends EndpointType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:tomatosystem.co.kr:saml2:local-metadata-extension:v1", "AuthAssertionService",
			"tmts");

	/**
	 * Unlike the other endpoint types here, this name lies outside the SAML 2.0 metadata
	 * namespace.
	 */
	public SAMLQName getQName() {

		return QNAME;
	}

}
