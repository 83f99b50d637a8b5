package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.StringType;

/** Element Localized Name Type: text with an xml:lang attribute. */
public abstract class LocalizedNameType extends StringType {

	/** Namespace of the xml:lang attribute. */
	static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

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
	public abstract SAMLQName getQName();

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Null and empty both omit xml:lang, so an absent attribute stays absent through a read
		// and write.
		if (Asserter.isNotNullAndNotEmpty(lang)) {
			// XML binds the xml prefix to this namespace, so the prefix and the URI must change
			// together.
			currentNode.setAttributeNS(XML_NS, "xml:lang", lang);
		}

		super.marshal(document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// An absent xml:lang is stored as "".
		setLang(element.getAttributeNS(XML_NS, "lang"));
	}
}
