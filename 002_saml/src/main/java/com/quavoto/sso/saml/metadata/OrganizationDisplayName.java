package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;

/** OrganizationDisplayName 메타데이터 엔트리. */
public class OrganizationDisplayName extends LocalizedNameType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "OrganizationDisplayName",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Shared constant, so every instance marshals as md:OrganizationDisplayName.
		return QNAME;
	}
}
