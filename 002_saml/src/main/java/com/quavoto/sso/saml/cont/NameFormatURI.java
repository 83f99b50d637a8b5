package com.quavoto.sso.saml.cont;

/**
 * Attribute name format URIs of SAML 2.0 (core, section 8.2).
 */
public interface NameFormatURI {
	/**
	 * An Attribute with no NameFormat attribute is read as UNSPECIFIED.
	 */
	public static final String UNSPECIFIED = "urn:oasis:names:tc:SAML:2.0:attrname-format:unspecified";
	public static final String URI = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";
	public static final String BASIC = "urn:oasis:names:tc:SAML:2.0:attrname-format:basic";
}
