package com.quavoto.sso.saml.cont;

/**
 * Subject confirmation method URIs of SAML 2.0 (profiles, section 3).
 */
public interface ConfirmationURI {
	public static final String HOLDER_OF_KEY = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
	public static final String SENDER_VOUCHES = "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches";
	/**
	 * With bearer, whoever presents the assertion is accepted, without proof of a key.
	 */
	public static final String BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
}
