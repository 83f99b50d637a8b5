package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

/** AssertionConsumerService 메타데이터 엔트리. */
public class AssertionConsumerService extends IndexedEndpointType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "AssertionConsumerService",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Only the element name differs from IndexedEndpointType. Index and endpoint attributes
		// are inherited.
		return QNAME;
	}
}
