package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.StringType;

/** Company 엔트리. */
public class Company extends StringType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "Company", "md");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Only the element name differs here. Text content handling comes from StringType.
		return QNAME;
	}
}
