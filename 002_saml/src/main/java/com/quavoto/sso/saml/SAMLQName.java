/*
 * A QName that also keeps the prefixed form used when creating DOM elements: prefix saml with
 * local part Assertion gives saml:Assertion, while a null or empty prefix gives just Assertion.
 */
package com.quavoto.sso.saml;

import javax.xml.namespace.QName;

public class SAMLQName extends QName {
	private static final long serialVersionUID = -6616398850067602447L;
	private String qualifiedName;

	public SAMLQName(String namespaceURI, String localPart, String prefix) {
		super(namespaceURI, localPart, prefix == null ? "" : prefix);
		
		// an empty prefix means the default namespace, so no "prefix:" part
		if(prefix == null || "".equals(prefix)) {
			qualifiedName = localPart;
		} else {
			qualifiedName = prefix + ":" + localPart;
		}
	}
	

	public String getQualifiedName() {
		return qualifiedName;
	}
}
