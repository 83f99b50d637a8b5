/*
 * Gathers binding URIs as String constants; every value shares the
 * urn:oasis:names:tc:SAML:2.0:bindings: prefix, so only the final segment, such as SOAP or
 * HTTP-POST, tells them apart.
 */
package com.quavoto.sso.saml.cont;

/**
 * Protocol binding URIs of SAML 2.0 (bindings, section 3).
 */
public interface ProtocolBindingURI {
	public static final String SOAP = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
	public static final String PAOS = "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";
	public static final String HTTP_REDIRECT = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
	public static final String HTTP_POST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
	public static final String HTTP_ARTIFACT = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
	public static final String URI = "urn:oasis:names:tc:SAML:2.0:bindings:URI";
}
