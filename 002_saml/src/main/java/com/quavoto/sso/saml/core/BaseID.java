package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * SAML BaseID, BaseIDAbstractType is an extension point that allows the easy definition of new identifiers types. In
 * order to enforce uniqueness of a particular BaseIDAbstractType derivative across different namespaces, it is
 * necessary to restrict the available element content, which is allowed to already be a derived type.
 */
public class BaseID extends AbstractSAMLObject {
	
	/** Qualified name for BaseID. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "BaseID", "saml");
	
	/** NameID qualifiers. */
	private IDNameQualifiers idNameQualifiers = new IDNameQualifiers();
	
	/**
	 * @return Returns the nameQualifier.
	 */
	public String getNameQualifier() {
		// Both qualifiers are held by the IDNameQualifiers helper, so these accessors and
		// marshal/unmarshal share one source of values.
		return idNameQualifiers.getNameQualifier();
	}
	
	/**
	 * @param nameQualifier The nameQualifier to set.
	 */
	public void setNameQualifier(String nameQualifier) {
		idNameQualifiers.setNameQualifier(nameQualifier);
	}
	
	/**
	 * @return Returns the spNameQualifier.
	 */
	public String getSpNameQualifier() {
		return idNameQualifiers.getSpNameQualifier();
	}
	
	/**
	 * @param spNameQualifier The spNameQualifier to set.
	 */
	public void setSpNameQualifier(String spNameQualifier) {
		idNameQualifiers.setSpNameQualifier(spNameQualifier);
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(org.w3c.dom.Document,
	 *          org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode)
	                                                                throws SAMLParseException {
		// Only the qualifier attributes are written; this element never carries child content.
		idNameQualifiers.marshal(document, currentNode);
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element)
	                                               throws SAMLParseException {
		// Attribute parsing is left entirely to the helper that also writes them, keeping reading
		// and writing symmetric.
		idNameQualifiers.unmarshalAttribute(element);
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *          org.w3c.dom.Node, SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName)
	                                                                       throws SAMLParseException {
	}

}
