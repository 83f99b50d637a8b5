package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.AnyURIType;

/** NameIDFormat 메타데이터 엔트리. */
public class NameIDFormat extends AnyURIType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "NameIDFormat",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Shared constant, so every instance marshals and is matched as md:NameIDFormat in the
		// metadata namespace.
		return QNAME;
	}
}
