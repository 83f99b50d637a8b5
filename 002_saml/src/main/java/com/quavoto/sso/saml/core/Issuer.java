/*
 * Reuses NameID's content and attributes under the Issuer element name. Each override only
 * delegates to its NameID or inherited counterpart, so getQName is the sole difference in
 * behaviour, and an Issuer reads and writes Format, SPProvidedID and both qualifiers exactly as a
 * NameID does.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class Issuer extends NameID {
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer", "saml");

	/* (Non Javadoc)
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}

	/* (Non Javadoc)
	 * @see com.quavoto.sso.saml.core.NameID#marshal(org.w3c.dom.Document, org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		super.marshal(document, currentNode);
	}

	/* (Non Javadoc)
	 * @see com.quavoto.sso.saml.core.NameID#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);
	}

	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		super.unmarshalChild(parent, child, qName);
	}

}
