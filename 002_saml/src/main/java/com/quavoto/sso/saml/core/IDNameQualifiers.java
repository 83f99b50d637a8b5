/*
 * Holds the two optional name-qualifier attributes used by name identifier elements and reads or
 * writes them on an element owned by another object. It is not itself a SAML object: the owner
 * calls marshal and unmarshalAttribute with its own DOM element, so the attributes land on that
 * element.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.io.Serializable;

public final class IDNameQualifiers implements Serializable {
	private static final String ATTR_NAME_QUALIFIER = "NameQualifier";
	private static final String ATTR_SP_NAME_QUALIFIER = "SPNameQualifier";

	private String nameQualifier;
	private String spNameQualifier;


	/**
	 * @return Returns the nameQualifier.
	 */
	public String getNameQualifier() {
		return nameQualifier;
	}


	/**
	 * @param nameQualifier The nameQualifier to set.
	 */
	public void setNameQualifier(String nameQualifier) {
		this.nameQualifier = nameQualifier;
	}


	/**
	 * @return Returns the spNameQualifier.
	 */
	public String getSpNameQualifier() {
		return spNameQualifier;
	}


	/**
	 * @param spNameQualifier The spNameQualifier to set.
	 */
	public void setSpNameQualifier(String spNameQualifier) {
		this.spNameQualifier = spNameQualifier;
	}


	public void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Attributes are written without a namespace and only when non-null and non-empty, so an
		// empty qualifier is omitted rather than written as an empty attribute.
		if (Asserter.isNotNullAndNotEmpty(nameQualifier))	{
			currentNode.setAttributeNS(null, ATTR_NAME_QUALIFIER, nameQualifier);
		}
		if (Asserter.isNotNullAndNotEmpty(spNameQualifier))	{
			currentNode.setAttributeNS(null, ATTR_SP_NAME_QUALIFIER, spNameQualifier);
		}
	}


	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// When an attribute is absent the field is left unchanged, so a value set earlier survives
		// unmarshalling.
		if (element.hasAttributeNS(null, ATTR_NAME_QUALIFIER)) {
			setNameQualifier(element.getAttributeNS(null, ATTR_NAME_QUALIFIER));
		}

		if (element.hasAttributeNS(null, ATTR_SP_NAME_QUALIFIER)) {
			setSpNameQualifier(element.getAttributeNS(null, ATTR_SP_NAME_QUALIFIER));
		}
	}


	/**
	 * The qualifiers are attributes only, so child nodes are ignored.
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
	}
}
