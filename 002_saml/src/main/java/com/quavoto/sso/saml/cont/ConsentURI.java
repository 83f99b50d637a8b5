/*
 * Holds the consent values as plain String constants rather than an enum, so callers compare them
 * by string. All seven share the urn:oasis:names:tc:SAML:2.0:consent: prefix and differ only in
 * the last segment.
 */
package com.quavoto.sso.saml.cont;

/**
 * Consent identifier URIs of SAML 2.0 (core, section 8.4).
 */
public interface ConsentURI {
	public static final String UNSPECIFIED = "urn:oasis:names:tc:SAML:2.0:consent:unspecified";
	public static final String OBTAINED = "urn:oasis:names:tc:SAML:2.0:consent:obtained";
	public static final String PRIOR = "urn:oasis:names:tc:SAML:2.0:consent:prior";
	public static final String CURRENT_IMPLICIT = "urn:oasis:names:tc:SAML:2.0:consent:current-implicit";
	public static final String CURRENT_EXPLICIT = "urn:oasis:names:tc:SAML:2.0:consent:current-explicit";
	public static final String UNAVAILABLE = "urn:oasis:names:tc:SAML:2.0:consent:unavailable";
	public static final String INAPPLICABLE = "urn:oasis:names:tc:SAML:2.0:consent:inapplicable";
}
