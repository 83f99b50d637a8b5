package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/** AttributeConsumingService 메타데이터 엔트리. */
public class AttributeConsumingService extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "AttributeConsumingService",
			"md");

	/** isDefault attribute. */
	private static final String ATTR_IS_DEFAULT = "isDefault";

	/** index attribute. */
	private static final String ATTR_INDEX = "index";

	/** ServiceName 리스트. */
	private List serviceNames = new ArrayList();

	/** ServiceDescription 리스트. */
	private List serviceDescriptions = new ArrayList();

	/** RequestedAttribute 벨류 리스트. */
	private List requestedAttributes = new ArrayList();

	/** index 값. */
	private int index;

	/** isDefault 값. */
	private boolean isDefault;

	/**
	 * Getter for attribute value for index.
	 * 
	 * @return attribute value for index
	 */
	public int getIndex() {
		// Returns 0 by default. The field is never set to -1 unless a caller does so.
		return index;
	}

	/**
	 * Setter for attribute value for index.
	 * 
	 * @param index index 값
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Getter for attribute value for isDefault.
	 * 
	 * @return Attribute value for isDefault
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

	/**
	 * Getter for the list of ServiceNames.
	 * 
	 * @return the list of ServiceNames
	 */
	public List getServiceNames() {
		return serviceNames;
	}

	/**
	 * Setter for the list of ServiceNames.
	 * 
	 * @param names the list of ServiceNames
	 */
	public void setServiceNames(List names) {
		serviceNames = names;
	}

	/**
	 * Add a ServiceName.
	 * 
	 * @param serviceName the ServiceName
	 */
	public void addServiceName(ServiceName serviceName) {
		serviceNames.add(serviceName);
	}

	/**
	 * Getter for the list of ServiceDescriptions.
	 * 
	 * @return the list of ServiceDescriptions
	 */
	public List getServiceDescriptions() {
		return serviceDescriptions;
	}

	/**
	 * Setter for the list of ServiceDescriptions.
	 * 
	 * @param descriptions the list of ServiceDescriptions
	 */
	public void setServiceDescriptions(List descriptions) {
		serviceDescriptions = descriptions;
	}

	/**
	 * Add a ServiceDescription.
	 * 
	 * @param description the ServiceDescription to add.
	 */
	public void addServiceDescription(ServiceDescription description) {
		serviceDescriptions.add(description);
	}

	/**
	 * Getter for the list of {@link RequestedAttribute}s.
	 * 
	 * @return the list of {@link RequestedAttribute}s
	 */
	public List getRequestedAttributes() {
		return requestedAttributes;
	}

	/**
	 * Setter for the list of {@link RequestedAttribute}s.
	 * 
	 * @param attributes the list of {@link RequestedAttribute}s
	 */
	public void setRequestedAttributes(List attributes) {
		requestedAttributes = attributes;
	}

	/**
	 * Add {@link RequestedAttribute}.
	 * 
	 * @param attribute {@link RequestedAttribute}
	 */
	public void addRequestedAttribute(RequestedAttribute attribute) {
		requestedAttributes.add(attribute);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// -1 suppresses the attribute. Because the field starts at 0, an unset index is written as
		// index="0".
		if (index != DEF_UNSIGNEDNUMBER) {
			currentNode.setAttributeNS(null, ATTR_INDEX, Integer.toString(index));
		}

		// Only true is written, so a false value and an absent attribute produce the same output.
		if (isDefault) {
			currentNode.setAttributeNS(null, ATTR_IS_DEFAULT, Boolean.toString(isDefault));
		}

		// Children are written in a fixed order: names, then descriptions, then requested
		// attributes, regardless of the order they were added. A list set to null through a setter
		// is passed straight on.
		appendNotNullChildSAML(this.serviceNames, document, currentNode);
		appendNotNullChildSAML(this.serviceDescriptions, document, currentNode);
		appendNotNullChildSAML(this.requestedAttributes, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		if (element.hasAttributeNS(null, ATTR_INDEX)) {
			// A non-numeric value throws NumberFormatException. If the attribute is absent, the
			// current index is kept.
			setIndex(Integer.parseInt(element.getAttributeNS(null, ATTR_INDEX)));
		}

		// Boolean.valueOf yields true only for "true" in any case. An absent attribute gives
		// false.
		setDefault(Boolean.valueOf(element.getAttributeNS(null, ATTR_IS_DEFAULT)));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Unknown child names are ignored without error. Repeated children are appended, not
		// replaced.
		if (ServiceName.QNAME.equals(qName)) {
			ServiceName serviceName = new ServiceName();
			serviceName.unmarshal(child);
			addServiceName(serviceName);
		} else if (ServiceDescription.QNAME.equals(qName)) {
			ServiceDescription serviceDescription = new ServiceDescription();
			serviceDescription.unmarshal(child);
			addServiceDescription(serviceDescription);
		} else if (RequestedAttribute.QNAME.equals(qName)) {
			RequestedAttribute reqAttr = new RequestedAttribute();
			reqAttr.unmarshal(child);
			addRequestedAttribute(reqAttr);
		}
	}
}
