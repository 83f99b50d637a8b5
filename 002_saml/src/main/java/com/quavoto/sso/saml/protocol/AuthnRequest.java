package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * AuthnRequest element: the RequestAbstractType content with the ForceAuthn, IsPassive,
 * ProtocolBinding, AssertionConsumerServiceURL and ProviderName attributes and the NameIDPolicy
 * and RequestedAuthnContext children.
 */
public class AuthnRequest extends RequestAbstractType {
	// ===================================================================
	// ====================
	// Attributes
	// =========================================
	// ===================================================================
	// ====================

	/** Attribute 'ForceAuthn' name*/
	private static final String ATTR_FORCE_AUTHN = "ForceAuthn";

	/** Attribute 'IsPassive' name*/
	private static final String ATTR_IS_PASSIVE = "IsPassive";

	/** Attribute 'ProtocolBinding' name*/
	private static final String ATTR_PROTOCOL_BINDING = "ProtocolBinding";

	/** Attribute 'AssertionConsumerServiceURL' name*/
	private static final String ATTR_ASSERTION_CONSUMER_SERVICE_URL = "AssertionConsumerServiceURL";

	/** Attribute 'ProviderName' name*/
	private static final String ATTR_PROVIDER_NAME = "ProviderName";

	/** QName QNAME*/
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest", "samlp");

	// ===================================================================
	// ====================
	// Fields
	// =========================================
	// ===================================================================
	// ====================

	/** Attribute 'ForceAuthn' value*/
	private boolean forceAuthn;

	/** Attribute 'IsPassive' value*/
	private boolean passive;

	/** Attribute 'ProtocolBinding' value*/
	private String protocolBinding;

	/** Attribute 'AssertionConsumerServiceURL' value*/
	private String assertionConsumerServiceURL;

	/** Attribute 'ProviderName' value*/
	private String providerName;

	/** NameIDPolicy*/
	private NameIDPolicy nameIDPolicy;

	/** RequestedAuthnContext*/
	private RequestedAuthnContext requestedAuthnContext;

	// ===================================================================
	// ==================
	// Constructor
	// ===========================================
	// ===================================================================
	// ==================

	/**
	 * AuthnRequest()
	 */
	public AuthnRequest() {

		// Nothing is set here; both flags start false, and the strings and children start null.
		super();
	}

	// ===================================================================
	// ==================
	// getter / setter
	// =========================================
	// ===================================================================
	// ==================

	/**
	 * 
	 * @return returns forceAuthn value.
	 */
	public boolean isForceAuthn() {

		return forceAuthn;
	}

	/**
	 * 
	 * @param forceAuthn set forceAuthn value.
	 */
	public void setForceAuthn(boolean forceAuthn) {

		this.forceAuthn = forceAuthn;
	}

	/**
	 * 
	 * @return returns passive value.
	 */
	public boolean isPassive() {

		return passive;
	}

	/**
	 * 
	 * @param passive set passive value.
	 */
	public void setPassive(boolean passive) {

		this.passive = passive;
	}

	/**
	 * 
	 * @return returns protocolBinding value.
	 */
	public String getProtocolBinding() {

		return protocolBinding;
	}

	/**
	 * 
	 * @param protocolBinding set protocolBinding value.
	 */
	public void setProtocolBinding(String protocolBinding) {

		this.protocolBinding = protocolBinding;
	}

	/**
	 * 
	 * @return returns assertionConsumerServiceURL value.
	 */
	public String getAssertionConsumerServiceURL() {

		return assertionConsumerServiceURL;
	}

	/**
	 * 
	 * @param assertionConsumerServiceURL set assertionConsumerServiceURL value.
	 */
	public void setAssertionConsumerServiceURL(String assertionConsumerServiceURL) {

		this.assertionConsumerServiceURL = assertionConsumerServiceURL;
	}

	/**
	 * 
	 * @return returns providerName value.
	 */
	public String getProviderName() {

		return providerName;
	}

	/**
	 * 
	 * @param providerName set providerName value.
	 */
	public void setProviderName(String providerName) {

		this.providerName = providerName;
	}

	/**
	 * 
	 * @return returns nameIDPolicy value.
	 */
	public NameIDPolicy getNameIDPolicy() {

		return nameIDPolicy;
	}

	/**
	 * 
	 * @param nameIDPolicy set nameIDPolicy value.
	 */
	public void setNameIDPolicy(NameIDPolicy nameIDPolicy) {

		// Passing null removes NameIDPolicy from the next marshal.
		this.nameIDPolicy = nameIDPolicy;
	}

	/**
	 * 
	 * @return returns requestedAuthnContext value.
	 */
	public RequestedAuthnContext getRequestedAuthnContext() {

		return requestedAuthnContext;
	}

	/**
	 * 
	 * @param requestedAuthnContext set requestedAuthnContext value.
	 */
	public void setRequestedAuthnContext(RequestedAuthnContext requestedAuthnContext) {

		this.requestedAuthnContext = requestedAuthnContext;
	}

	/** getQName()
	 * @see com.quavoto.sso.saml.SAMLObject#getQName()
	 */
	public SAMLQName getQName() {

		return QNAME;
	}

	/** marshalRemainder(Document, Element)
	 * @see com.quavoto.sso.saml.protocol.RequestAbstractType#marshalRemainder(Document, Element)
	 */
	protected void marshalRemainder(Document document, Element element) throws SAMLParseException {

		// The RequestAbstractType attributes and children are written first, so NameIDPolicy and
		// RequestedAuthnContext follow the base content.
		super.marshalRemainder(document, element);

		// ForceAuthn and IsPassive default to false, so they are written only when true.
		if (forceAuthn) {
			// The literal "true" is written because only the true case reaches this line.
			element.setAttributeNS(null, ATTR_FORCE_AUTHN, "true");
		}
		if (passive) {
			element.setAttributeNS(null, ATTR_IS_PASSIVE, "true");
		}
		// Null and empty strings write no attribute, so an attribute that was present but empty on
		// input is dropped when marshalled again.
		if (Asserter.isNotNullAndNotEmpty(protocolBinding)) {
			element.setAttributeNS(null, ATTR_PROTOCOL_BINDING, protocolBinding);
		}
		if (Asserter.isNotNullAndNotEmpty(assertionConsumerServiceURL)) {
			element.setAttributeNS(null, ATTR_ASSERTION_CONSUMER_SERVICE_URL, assertionConsumerServiceURL);
		}
		if (Asserter.isNotNullAndNotEmpty(providerName)) {
			element.setAttributeNS(null, ATTR_PROVIDER_NAME, providerName);
		}

		// NameIDPolicy comes before RequestedAuthnContext, as the schema orders them.
		if (nameIDPolicy != null) {
			nameIDPolicy.appendNotNullChildSAML(document, element);
		}
		if (requestedAuthnContext != null) {
			requestedAuthnContext.appendNotNullChildSAML(document, element);
		}
	}

	/** unmarshalAttribute(Element)
	 * @see com.quavoto.sso.saml.protocol.RequestAbstractType#unmarshalAttribute(Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {

		super.unmarshalAttribute(element);
		// Each attribute is read only when present, so a missing one leaves the field as it was:
		// false for the flags and null for the strings on a new object.
		if (element.hasAttributeNS(null, ATTR_FORCE_AUTHN)) {
			// Boolean.valueOf is true only for "true" in any case; a present value such as "1" or
			// "false" sets false.
			setForceAuthn(Boolean.valueOf(element.getAttributeNS(null, ATTR_FORCE_AUTHN)).booleanValue());
		}
		if (element.hasAttributeNS(null, ATTR_IS_PASSIVE)) {
			setPassive(Boolean.valueOf(element.getAttributeNS(null, ATTR_IS_PASSIVE)).booleanValue());
		}
		if (element.hasAttributeNS(null, ATTR_PROTOCOL_BINDING)) {
			setProtocolBinding(element.getAttributeNS(null, ATTR_PROTOCOL_BINDING));
		}
		if (element.hasAttributeNS(null, ATTR_ASSERTION_CONSUMER_SERVICE_URL)) {
			setAssertionConsumerServiceURL(element.getAttributeNS(null, ATTR_ASSERTION_CONSUMER_SERVICE_URL));
		}
		if (element.hasAttributeNS(null, ATTR_PROVIDER_NAME)) {
			setProviderName(element.getAttributeNS(null, ATTR_PROVIDER_NAME));
		}
	}

	/** unmarshalChild(Element, Node, SAMLQName)
	 * @see com.quavoto.sso.saml.protocol.RequestAbstractType#unmarshalChild(Element, Node, SAMLQName)
	 */
	public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

		// The base class is given every child first; this method then checks only its own two
		// names.
		super.unmarshalChild(parentElement, element, qName);

		if (NameIDPolicy.QNAME.equals(qName)) {
			// The local variable shadows the field; the field changes only through setNameIDPolicy
			// below.
			NameIDPolicy nameIDPolicy = new NameIDPolicy();
			// Unmarshal completes before the set, so a SAMLParseException leaves the current
			// policy untouched.
			nameIDPolicy.unmarshal(element);
			// A second NameIDPolicy replaces the first, and the same holds for
			// RequestedAuthnContext.
			setNameIDPolicy(nameIDPolicy);
		} else if (RequestedAuthnContext.QNAME.equals(qName)) {
			RequestedAuthnContext requestedAuthnContext = new RequestedAuthnContext();
			requestedAuthnContext.unmarshal(element);
			setRequestedAuthnContext(requestedAuthnContext);
		}
	}
}
