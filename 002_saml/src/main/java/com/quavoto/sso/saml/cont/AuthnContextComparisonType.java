package com.quavoto.sso.saml.cont;

/**
 * Values of the Comparison attribute of RequestedAuthnContext (AuthnContextComparisonType).
 */
public interface AuthnContextComparisonType {
	/**
	 * A RequestedAuthnContext without a Comparison attribute is treated as exact.
	 */
	public static final String EXACT = "exact";
	public static final String MINIMUM = "minimum";
	public static final String MAXIMUM = "maximum";
	public static final String BETTER = "better";
}
