package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

/**
 * Endpoint element in the local extension namespace of {@link AuthAssertionService}.
 */
public class NameIDResolutionService extends EndpointType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName(AuthAssertionService.QNAME.getNamespaceURI(), "NameIDResolutionService",
			"tmts");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// The namespace comes from AuthAssertionService.QNAME, while the tmts prefix is fixed
		// here; changing that namespace moves this element too.
		return QNAME;
	}
}
