package com.quavoto.sso.saml.cont;

/**
 * Values of the contactType attribute of ContactPerson (ContactTypeType).
 */
public interface ContactTypeType {
	/**
	 * These are lower-case, as in the schema enumeration, and a match must be exact.
	 */
	public static final String TECHNICAL = "technical";
	public static final String SUPPORT = "support";
	public static final String ADMINISTRATIVE = "administrative";
	public static final String BILLING = "billing";
	public static final String OTHER = "other";
}
