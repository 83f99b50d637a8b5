package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * SAML AuthnContextDecl, holds an authentication context declaration as text content.
 */
public class AuthnContextDecl extends AbstractSAMLObject {
	
	/** Qualified name for AuthnContextDecl.  */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextDecl",
			"saml");
	
	/** AuthnContextDecl content.  */
	private Object data;
	
	/**
	 * @return Returns the data.
	 */
	public Object getData() {
		return data;
	}
	
	/**
	 * @param data The data to set.
	 */
	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(org.w3c.dom.Document,
	 *      org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Written as a single text node from data.toString(), so data must be set before
		// marshalling; a null value throws NullPointerException here.
		Text text = document.createTextNode(data.toString());
		currentNode.appendChild(text);
	}
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshal(org.w3c.dom.Text)
	 */
	public void unmarshal(Text text) throws SAMLParseException {
		// Reading back always stores a String, whatever object type was set before marshalling.
		setData(text.getData());
	}
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
	}
	
	/**
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *      org.w3c.dom.Node, com.quavoto.sso.saml.SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
	}
}
