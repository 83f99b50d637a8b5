package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.Attribute;

/** RequestedAttribute 메타데이터 엔트리: a saml:Attribute with an isRequired flag. */
public class RequestedAttribute extends Attribute {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "RequestedAttribute",
			"md");

	/** isRequired attribute. */
	private static final String ATTR_IS_REQUIRED = "isRequired";

	/** isRequired 값. */
	private boolean isRequired;

	/**
	 * Getter for attribute value for isRequired.
	 * 
	 * @return attribute value for isRequired
	 */
	public boolean isRequired() {
		return isRequired;
	}

	/**
	 * Setter for attribute value for isRequired.
	 * 
	 * @param required isRequired 값
	 */
	public void setRequired(boolean required) {
		isRequired = required;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// The Attribute content is written first; isRequired is added to the same element
		// afterwards, which DOM allows at any point.
		super.marshal(document, currentNode);

		// Only true is written, so false and an absent attribute read back the same.
		if (isRequired) {
			currentNode.setAttributeNS(null, ATTR_IS_REQUIRED, Boolean.toString(isRequired));
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);
		// Boolean.valueOf is true only for "true" in any case; the "" from a missing attribute and
		// any other text give false.
		setRequired(Boolean.valueOf(element.getAttributeNS(null, ATTR_IS_REQUIRED)).booleanValue());
	}
}
