package com.quavoto.sso.saml.metadata;

import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.StringType;

/** ds:MgmtData 엔트리. */
public class MgmtData extends StringType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("http://www.w3.org/2000/09/xmldsig#", "MgmtData", "ds");

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		// Content handling comes from StringType, and this class supplies only the ds element
		// name.
		return QNAME;
	}
}
