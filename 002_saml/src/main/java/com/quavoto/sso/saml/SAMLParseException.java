package com.quavoto.sso.saml;

/**
 * Thrown when a SAML message cannot be built, read or signed.
 */
public class SAMLParseException extends Exception {
	/**
	 * Either constructor sets only a message or only a cause. With a cause, getMessage gives
	 * cause.toString().
	 */
	public SAMLParseException(String message) {
		super(message);
	}
	
	public SAMLParseException(Throwable cause) {
		super(cause);
	}
}
