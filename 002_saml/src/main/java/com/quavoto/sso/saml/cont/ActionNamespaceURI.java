/*
 * Action namespace URIs, to be used exactly as written.
 */
package com.quavoto.sso.saml.cont;

/**
 * Action namespace URIs of SAML 2.0 (core, section 8.1).
 */
public interface ActionNamespaceURI {
	/**
	 * These keep the SAML:1.0 prefix even when used with SAML 2.0, so do not change it to 2.0.
	 */
	public static final String RWEDC = "urn:oasis:names:tc:SAML:1.0:action:rwedc";
	public static final String RWEDC_NEGATION = "urn:oasis:names:tc:SAML:1.0:action:rwedc-negation";
	public static final String GHPP = "urn:oasis:names:tc:SAML:1.0:action:ghpp";
	public static final String UNIX = "urn:oasis:names:tc:SAML:1.0:action:unix";
}
