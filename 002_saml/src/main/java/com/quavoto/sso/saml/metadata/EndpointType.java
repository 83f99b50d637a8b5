package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/** Element Endpoint Type. */
public abstract class EndpointType extends AbstractSAMLObject {

	/** ResponseLocation attribute. */
	private static final String ATTR_RESPONSE_LOCATION = "ResponseLocation";

	/** Location attribute. */
	private static final String ATTR_LOCATION = "Location";

	/** Binding attribute. */
	private static final String ATTR_BINDING = "Binding";

	/** Binding 값. */
	private String binding;

	/** Location 값. */
	private String location;

	/** 응답 Location 속성 값. */
	private String responseLocation;

	/**
	 * Getter for attribute value for binding.
	 * 
	 * @return Attribute value for binding
	 */
	public String getBinding() {
		// Holds "" rather than null after reading an element that has no Binding attribute.
		return binding;
	}

	/**
	 * Setter for binding 값.
	 * 
	 * @param bind 결합 값
	 */
	public void setBinding(String bind) {
		binding = bind;
	}

	/**
	 * Getter for attribute value for location.
	 * 
	 * @return Attribute value for location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Setter for attribute value for location.
	 * 
	 * @param locationValue locationValue 값
	 */
	public void setLocation(String locationValue) {
		location = locationValue;
	}

	/**
	 * Getter for a response Location attribute value.
	 * 
	 * @return 응답 Location 속성 값
	 */
	public String getResponseLocation() {
		return responseLocation;
	}

	/**
	 * Setter for the response Location attribute value.
	 * 
	 * @param resLocation resLocation 응답 Location 속성 값
	 */
	public void setResponseLocation(String resLocation) {
		responseLocation = resLocation;
	}

	/** {@inheritDoc} */
	public abstract SAMLQName getQName();

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Each attribute is written only when non-null and non-empty, so an endpoint with nothing
		// set produces a bare element.
		if (Asserter.isNotNullAndNotEmpty(binding)) {
			currentNode.setAttributeNS(null, ATTR_BINDING, binding);
		}

		if (Asserter.isNotNullAndNotEmpty(location)) {
			currentNode.setAttributeNS(null, ATTR_LOCATION, location);
		}

		if (Asserter.isNotNullAndNotEmpty(responseLocation)) {
			currentNode.setAttributeNS(null, ATTR_RESPONSE_LOCATION, responseLocation);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// All three attributes are read unconditionally. Missing ones become "", and marshal skips
		// them again.
		setBinding(element.getAttributeNS(null, ATTR_BINDING));
		setLocation(element.getAttributeNS(null, ATTR_LOCATION));
		setResponseLocation(element.getAttributeNS(null, ATTR_RESPONSE_LOCATION));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName name) throws SAMLParseException {
	}
}
