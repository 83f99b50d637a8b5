package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/** ds:RetrievalMethod 엔트리. */
public class RetrievalMethod extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod", "ds");

	/** Type attribute. */
	private static final String ATTR_TYPE = "Type";

	/** URI attribute. */
	private static final String ATTR_URI = "URI";

	/** Type 값. */
	private String type;

	/** URI 값. */
	private String uri;

	/**
	 * Getter for attribute value for Type.
	 * 
	 * @return attribute value for Type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Setter for attribute value for Type.
	 * 
	 * @param type Type 값
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Getter for attribute value for URI.
	 * 
	 * @return attribute value for URI
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Setter for attribute value for URI.
	 * 
	 * @param uri URI 값
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Null and empty values both write no attribute; a missing attribute is read back as "",
		// so it stays absent on the next marshal.
		if (Asserter.isNotNullAndNotEmpty(uri)) {
			currentNode.setAttributeNS(null, ATTR_URI, uri);
		}

		if (Asserter.isNotNullAndNotEmpty(type)) {
			currentNode.setAttributeNS(null, ATTR_TYPE, type);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// DOM returns "" for a missing attribute, so after unmarshal both fields hold "" rather
		// than null when the element lacks them.
		setURI(element.getAttributeNS(null, ATTR_URI));
		setType(element.getAttributeNS(null, ATTR_TYPE));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
	}
}
