package com.quavoto.sso.saml;

/**
 * A SAML protocol message with a destination.
 */
public interface SAMLProtocolMessage {

	/**
	 * optional - signatured 가 있을 경우 , required
	 */
	public String getDestination();
	
}
