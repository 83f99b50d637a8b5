/*
 * Lists status code URIs as String constants in two groups split by a blank line: four top-level
 * codes, then nineteen second-level codes. Every value shares the
 * urn:oasis:names:tc:SAML:2.0:status: prefix.
 */
package com.quavoto.sso.saml.cont;

/**
 * Top-level and second-level status code URIs of SAML 2.0 (core, section 3.2.2.2).
 */
public interface StatusCodeURI {
	/**
	 * Top-level codes; constant names are upper snake case while the URI suffix is camel case, so
	 * VERSION_MISMATCH ends in VersionMismatch.
	 */
	public static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	public static final String REQUESTER = "urn:oasis:names:tc:SAML:2.0:status:Requester";
	public static final String RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";
	public static final String VERSION_MISMATCH = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";

	/**
	 * Second-level codes, in alphabetical order by URI suffix; in SAML they qualify a top-level
	 * code and do not stand alone.
	 */
	public static final String AUTHN_FAILED = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
	public static final String INVALID_ATTR_NAME_OR_VALUE = "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue";
	/**
	 * NAMEID here becomes NameID in the URI, and IDP below becomes IDP, so the suffix cannot be
	 * rebuilt mechanically from the constant name.
	 */
	public static final String INVALID_NAMEID_POLICY = "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy";
	public static final String NO_AUTHN_CONTEXT = "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext";
	public static final String NO_AVAILABLE_IDP = "urn:oasis:names:tc:SAML:2.0:status:NoAvailableIDP";
	public static final String NO_PASSIVE = "urn:oasis:names:tc:SAML:2.0:status:NoPassive";
	public static final String NO_SUPPORTED_IDP = "urn:oasis:names:tc:SAML:2.0:status:NoSupportedIDP";
	public static final String PARTIAL_LOGOUT = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
	public static final String PROXY_COUNT_EXCEEDED = "urn:oasis:names:tc:SAML:2.0:status:ProxyCountExceeded";
	public static final String REQUEST_DENIED = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
	public static final String REQUEST_UNSUPPORTED = "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported";
	/**
	 * These three share the RequestVersion prefix, so a prefix test would match all of them;
	 * compare the full URI.
	 */
	public static final String REQUEST_VERSION_DEPRECATED = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionDeprecated";
	public static final String REQUEST_VERSION_TOO_HIGH = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh";
	public static final String REQUEST_VERSION_TOO_LOW = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow";
	public static final String RESOURCE_NOT_RECOGNIZED = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
	public static final String TOO_MANY_RESPONSES = "urn:oasis:names:tc:SAML:2.0:status:TooManyResponses";
	public static final String UNKNOWN_ATTR_PROFILE = "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile";
	public static final String UNKNOWN_PRINCIPAL = "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal";
	public static final String UNSUPPORTED_BINDING = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
}
