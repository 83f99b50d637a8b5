package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.AnyURIType;

/** AttributeProfile 메타데이터 엔트리. */
public class AttributeProfile extends AnyURIType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "AttributeProfile",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Only the element name differs here. URI content handling comes from AnyURIType.
		return QNAME;
	}
}
