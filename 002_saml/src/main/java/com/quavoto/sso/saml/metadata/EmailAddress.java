package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.AnyURIType;

/** EmailAddress 엔트리. */
public class EmailAddress extends AnyURIType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "EmailAddress",
			"md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Only the element name differs here. The address is handled as URI content by AnyURIType.
		return QNAME;
	}
}
