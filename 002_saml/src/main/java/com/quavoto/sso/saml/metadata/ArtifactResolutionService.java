package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

/** ArtifactResolutionService 메타데이터 엔트리. */
public class ArtifactResolutionService extends IndexedEndpointType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "ArtifactResolutionService",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// This is the only difference from IndexedEndpointType. Index, binding and location
		// handling are inherited.
		return QNAME;
	}
}
