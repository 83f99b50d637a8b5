package com.quavoto.sso.saml.cont;

/**
 * Values of the Decision attribute of AuthzDecisionStatement (DecisionType).
 */
public interface DecisionType {
	/**
	 * These are capitalised as in the schema enumeration, and a match must be exact.
	 */
	public static final String PERMIT = "Permit";
	public static final String DENY = "Deny";
	public static final String INDETERMINATE = "Indeterminate";
}
