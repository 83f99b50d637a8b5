package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/** Element Indexed Endpoint Type. */
public abstract class IndexedEndpointType extends EndpointType {

	/** index attribute. */
	private static final String ATTR_INDEX = "index";

	/** isDefault attribute. */
	private static final String ATTR_IS_DEFAULT = "isDefault";

	/** index 값; -1 when not set. */
	private int index = DEF_UNSIGNEDNUMBER;

	/** isDefault 값. */
	private boolean isDefault;

	/**
	 * Getter for attribute value for index.
	 * 
	 * @return attribute value for index, -1 when not set
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Setter for attribute value for index.
	 * 
	 * @param index index 값
	 */
	public void setIndex(int index) {
		// Only -1 means unset. Any other value, negative ones included, is written as it is.
		this.index = index;
	}

	/**
	 * Getter for attribute value for isDefault.
	 * 
	 * @return attribute value for isDefault
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Setter for attribute value for isDefault.
	 * 
	 * @param def isDefault 값
	 */
	public void setDefault(boolean def) {
		isDefault = def;
	}

	/** {@inheritDoc} */
	public abstract SAMLQName getQName();

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		super.marshal(document, currentNode);

		// -1 suppresses the attribute.
		if (index != DEF_UNSIGNEDNUMBER) {
			currentNode.setAttributeNS(null, ATTR_INDEX, Integer.toString(index));
		}

		// Only true is written, so false and an absent attribute read back the same.
		if (isDefault) {
			currentNode.setAttributeNS(null, ATTR_IS_DEFAULT, Boolean.toString(isDefault));
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);

		// Without the attribute, index keeps its current value, which is -1 on a new object.
		if (element.hasAttributeNS(null, ATTR_INDEX)) {
			// A non-numeric value throws NumberFormatException.
			setIndex(Integer.parseInt(element.getAttributeNS(null, ATTR_INDEX)));
		}

		// Only "true", ignoring case, gives true. An absent attribute or "1" both give false.
		setDefault(Boolean.valueOf(element.getAttributeNS(null, ATTR_IS_DEFAULT)).booleanValue());
	}
}
