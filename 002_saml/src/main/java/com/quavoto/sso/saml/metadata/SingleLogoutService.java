package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

/** SingleLogoutService 메타데이터 엔트리. */
public class SingleLogoutService extends EndpointType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "SingleLogoutService",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Shared constant; SSODescriptorType matches incoming children against this name.
		return QNAME;
	}
}
