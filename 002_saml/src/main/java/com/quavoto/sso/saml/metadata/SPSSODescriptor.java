package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/** SPSSODescriptor 메타데이터 엔트리. */
public class SPSSODescriptor extends SSODescriptorType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "SPSSODescriptor",
			"md");

	/** AuthnRequestsSigned attribute. */
	private static final String ATTR_AUTHN_REQUESTS_SIGNED = "AuthnRequestsSigned";

	/** WantAssertionsSigned attribute. */
	private static final String ATTR_WANT_ASSERTIONS_SIGNED = "WantAssertionsSigned";

	/** AuthnRequestsSigned value. */
	private boolean authnRequestsSigned;

	/** WantAssertionsSigned value. */
	private boolean wantAssertionsSigned;

	/** AssertionConsumerService list. */
	private List assertionConsumerServices = new ArrayList();

	/**
	 * Getter for attribute value for AuthnRequestsSigned.
	 * 
	 * @return attribute value for AuthnRequestsSigned
	 */
	public boolean isAuthnRequestsSigned() {
		return authnRequestsSigned;
	}

	/**
	 * Setter for attribute value for AuthnRequestsSigned.
	 * 
	 * @param signed AuthnRequestsSigned value
	 */
	public void setAuthnRequestsSigned(boolean signed) {
		authnRequestsSigned = signed;
	}

	/**
	 * Getter for attribute value for WantAssertionsSigned.
	 * 
	 * @return attribute value for WantAssertionsSigned
	 */
	public boolean isWantAssertionsSigned() {
		return wantAssertionsSigned;
	}

	/**
	 * Setter for attribute value for WantAssertionsSigned.
	 * 
	 * @param signed WantAssertionsSigned value
	 */
	public void setWantAssertionsSigned(boolean signed) {
		wantAssertionsSigned = signed;
	}

	/**
	 * Getter for the list of {@link AssertionConsumerService}s.
	 * 
	 * @return the list of {@link AssertionConsumerService}s
	 */
	public List getAssertionConsumerServices() {
		// Returns the live list; marshal writes whatever it holds at that moment, in list order.
		return assertionConsumerServices;
	}

	/**
	 * Add an {@link AssertionConsumerService}.
	 * 
	 * @param service the {@link AssertionConsumerService} to add
	 */
	public void addAssertionConsumerService(AssertionConsumerService service) {
		assertionConsumerServices.add(service);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Only true is written, so false and an absent attribute read back the same.
		if (authnRequestsSigned) {
			currentNode.setAttributeNS(null, ATTR_AUTHN_REQUESTS_SIGNED, Boolean.toString(authnRequestsSigned));
		}

		if (wantAssertionsSigned) {
			currentNode.setAttributeNS(null, ATTR_WANT_ASSERTIONS_SIGNED, Boolean.toString(wantAssertionsSigned));
		}

		// AssertionConsumerServices must come after the SSODescriptorType children, so this call
		// has to stay ahead of the append below.
		super.marshal(document, currentNode);

		appendNotNullChildSAML(assertionConsumerServices, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);
		// Boolean.valueOf is true only for "true" in any case; an absent, empty or other value
		// such as "1" reads as false.
		setAuthnRequestsSigned(Boolean.valueOf(element.getAttributeNS(null, ATTR_AUTHN_REQUESTS_SIGNED)).booleanValue());
		setWantAssertionsSigned(Boolean.valueOf(element.getAttributeNS(null, ATTR_WANT_ASSERTIONS_SIGNED)).booleanValue());
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// The base classes handle their own children first; the names differ, so at most one of
		// the checks matches a given child.
		super.unmarshalChild(parent, child, qName);

		if (AssertionConsumerService.QNAME.equals(qName)) {
			AssertionConsumerService acs = new AssertionConsumerService();
			acs.unmarshal(child);
			addAssertionConsumerService(acs);
		}
	}
}
