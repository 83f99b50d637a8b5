/*
 * Collects name identifier format URIs as String constants on an interface, so a class can read
 * them by qualified name or by implementing it.
 */
package com.quavoto.sso.saml.cont;

/**
 * Name identifier format URIs of SAML 2.0 (core, section 8.3).
 */
public interface NameIdentifierFormatURI {
	/**
	 * The first four values use the SAML:1.1 prefix and the rest use SAML:2.0, so match the full
	 * string, never a shared prefix.
	 */
	public static final String UNSPECIFIED = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
	public static final String EMAIL_ADDRESS = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
	public static final String X509_SUBJECT_NAME = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";
	public static final String WINDOWS_DOMAIN_QUALIFIED_NAME = "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";
	public static final String KERBEROS = "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos";
	public static final String ENTITY = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	public static final String PERSISTENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
	public static final String TRANSIENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
	public static final String ENCRYPTED = "urn:oasis:names:tc:SAML:2.0:nameid-format:encrypted";
}
