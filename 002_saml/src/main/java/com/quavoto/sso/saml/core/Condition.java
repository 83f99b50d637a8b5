/*
 * Abstract base for SAML condition elements that fixes the qualified name to saml:Condition and
 * supplies empty marshal, unmarshalAttribute and unmarshalChild bodies. A subclass therefore
 * writes and reads no attributes or children of its own unless it overrides these hooks.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/*
 * SAML Condition
 */
public abstract class Condition extends AbstractSAMLObject {

	/** Qualified name for Condition. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "Condition", "saml");
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		// Subclasses that don't override getQName report this generic Condition name rather than a
		// name of their own.
		return QNAME;
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(org.w3c.dom.Document,
	 *          org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode)
	                                                              throws SAMLParseException {
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element)
	                                               throws SAMLParseException {
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *          org.w3c.dom.Node, SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName)
	                                                                       throws SAMLParseException {
	}
}
