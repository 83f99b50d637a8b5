/*
 * Constants naming authentication context classes, each the full URN of one class. The part after
 * "classes:" is the class name, and each value must be sent and compared exactly as written.
 */
package com.quavoto.sso.saml.cont;

/**
 * Authentication context class URIs of SAML 2.0 (authentication context, section 3.4).
 */
public interface AuthnContextClassURI {
	/**
	 * INTERNET_PROTOCOL is a prefix of INTERNET_PROTOCOL_PASSWORD, so compare whole strings and
	 * never use startsWith.
	 */
	public static final String INTERNET_PROTOCOL = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol";
	public static final String INTERNET_PROTOCOL_PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword";
	public static final String KERBEROS = "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos";
	/**
	 * The four mobile classes pair one or two factors with Unregistered or Contract, and the names
	 * differ only in those words.
	 */
	public static final String MOBILE_ONE_FACTOR_UNREGISTERED = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileOneFactorUnregistered";
	public static final String MOBILE_TWO_FACTOR_UNREGISTERED = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorUnregistered";
	public static final String MOBILE_ONE_FACTOR_CONTRACT = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileOneFactorContract";
	public static final String MOBILE_TWO_FACTOR_CONTRACT = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorContract";
	/**
	 * PASSWORD is likewise a prefix of PASSWORD_PROTECTED_TRANSPORT, and the two are distinct
	 * classes.
	 */
	public static final String PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
	public static final String PASSWORD_PROTECTED_TRANSPORT = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
	public static final String PREVIOUS_SESSION = "urn:oasis:names:tc:SAML:2.0:ac:classes:PreviousSession";
	public static final String X509 = "urn:oasis:names:tc:SAML:2.0:ac:classes:X509";
	public static final String PGP = "urn:oasis:names:tc:SAML:2.0:ac:classes:PGP";
	public static final String SPKI = "urn:oasis:names:tc:SAML:2.0:ac:classes:SPKI";
	public static final String XML_DSIG = "urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig";
	public static final String SMARTCARD = "urn:oasis:names:tc:SAML:2.0:ac:classes:Smartcard";
	/**
	 * SMARTCARD_PKI is its own URN, not an alias of SMARTCARD.
	 */
	public static final String SMARTCARD_PKI = "urn:oasis:names:tc:SAML:2.0:ac:classes:SmartcardPKI";
	public static final String SOFTWARE_PKI = "urn:oasis:names:tc:SAML:2.0:ac:classes:SoftwarePKI";
	public static final String TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:Telephony";
	/**
	 * TELEPHONY and the three telephony variants are four separate classes, not levels of one
	 * class.
	 */
	public static final String NOMAD_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:NomadTelephony";
	public static final String PERSONAL_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:PersonalTelephony";
	public static final String AUTHENTICATED_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:AuthenticatedTelephony";
	public static final String SECURE_REMOTE_PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:SecureRemotePassword";
	public static final String TLS_CLIENT = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
	public static final String TIME_SYNC_TOKEN = "urn:oasis:names:tc:SAML:2.0:ac:classes:TimeSyncToken";
	/**
	 * The only class name in lower case, so a value such as Unspecified would not equal it.
	 */
	public static final String UNSPECIFIED = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";
}
