package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.AnyURIType;

/**
 * AdditionalMetadataLocation 메타데이터 엔트리.
 *
 */
public class AdditionalMetadataLocation extends AnyURIType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "AdditionalMetadataLocation",
			"md");

	/** Namespace attribute. */
	private static final String ATTR_NAMESPACE = "namespace";

	/** 메타데이터 namespace */
	private String namespace;

	/**
	 * Getter for attribute value for namespace.
	 * 
	 * @return attribute value for namespace
	 */
	public String getNamespace() {
		// Holds the empty string, not null, when the element was read without a namespace
		// attribute, because DOM getAttributeNS returns "" for an absent attribute.
		return namespace;
	}

	/**
	 * Setter for attribute value for namespace.
	 * 
	 * @param namespaceValue 메타데이터 namespace
	 */
	public void setNamespace(String namespaceValue) {
		namespace = namespaceValue;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// The parent writes the URI content first. The namespace attribute is then added to the
		// same element.
		super.marshal(document, currentNode);

		// Both null and empty values are skipped, so an attribute read back as "" is not written
		// out again.
		if (Asserter.isNotNullAndNotEmpty(namespace)) {
			currentNode.setAttributeNS(null, ATTR_NAMESPACE, namespace);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);
		// An absent attribute is stored as "" rather than null.
		setNamespace(element.getAttributeNS(null, ATTR_NAMESPACE));
	}
}
