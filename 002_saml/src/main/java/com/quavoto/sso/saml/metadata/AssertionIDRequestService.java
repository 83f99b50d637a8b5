package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

/** AssertionIDRequestService 메타데이터 엔트리. */
public class AssertionIDRequestService extends EndpointType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "AssertionIDRequestService",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Only the element name differs here. Binding and Location handling come from
		// EndpointType.
		return QNAME;
	}
}
