package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.AnyURIType;

/** OrganizationURL 메타데이터 엔트리: a URI with an xml:lang attribute. */
public class OrganizationURL extends AnyURIType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "OrganizationURL",
			"md");

	/** lang 값. */
	private String lang;

	/**
	 * Getter for attribute value for xml:lang.
	 * 
	 * @return attribute value for xml:lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * Setter for attribute value for xml:lang.
	 * 
	 * @param lang language code
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// A null or empty lang writes no xml:lang, so the "" stored for a missing attribute
		// round-trips to no attribute.
		if (Asserter.isNotNullAndNotEmpty(lang)) {
			// The qualified name carries the xml prefix, which is bound to the XML namespace by
			// definition.
			currentNode.setAttributeNS(LocalizedNameType.XML_NS, "xml:lang", lang);
		}

		super.marshal(document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// An absent xml:lang is stored as "".
		setLang(element.getAttributeNS(LocalizedNameType.XML_NS, "lang"));
	}
}
