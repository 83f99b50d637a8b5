package com.quavoto.sso.saml.protocol;

import com.quavoto.sso.saml.SAMLQName;

/**
 * LogoutResponse element of the SAML 2.0 protocol namespace; all status handling comes from
 * StatusResponseType, and this class only supplies the QName.
 */
public class LogoutResponse extends StatusResponseType {

	/** QName QNAME*/
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "LogoutResponse", "samlp");

	/**
	 * LogoutResponse()
	 */
	public LogoutResponse() {

		super();
	}

	/** getQName()
	 * @see com.quavoto.sso.saml.SAMLObject#getQName()
	 */
	public SAMLQName getQName() {

		// This QName is all that separates a LogoutResponse from other StatusResponseType
		// subclasses; the attributes and children are handled entirely by the superclass.
		return QNAME;
	}
}
