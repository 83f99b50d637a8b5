package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.Attribute;

import java.util.ArrayList;
import java.util.List;

/** IDPSSODescriptor 메타데이터 엔트리. */
public class IDPSSODescriptor extends SSODescriptorType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "IDPSSODescriptor",
			"md");

	/** WantAuthnRequestsSigned attribute. */
	private static final String ATTR_WANT_AUTHN_REQUESTS_SIGNED = "WantAuthnRequestsSigned";

	/** WantAuthnRequestsSigned value. */
	private boolean wantAuthnRequestsSigned;

	/** SingleSignOnService list. */
	private List singleSignOnServices = new ArrayList();

	/** saml:Attribute list. */
	private List attributes = new ArrayList();

	/**
	 * Getter for attribute value for WantAuthnRequestsSigned.
	 * 
	 * @return attribute value for WantAuthnRequestsSigned
	 */
	public boolean isWantAuthnRequestsSigned() {
		return wantAuthnRequestsSigned;
	}

	/**
	 * Setter for attribute value for WantAuthnRequestsSigned.
	 * 
	 * @param signed WantAuthnRequestsSigned value
	 */
	public void setWantAuthnRequestsSigned(boolean signed) {
		wantAuthnRequestsSigned = signed;
	}

	/**
	 * Getter for the list of {@link SingleSignOnService}s.
	 * 
	 * @return the list of {@link SingleSignOnService}s
	 */
	public List getSingleSignOnServices() {
		// This returns the live list, so a caller's changes alter what marshal writes.
		return singleSignOnServices;
	}

	/**
	 * Add a {@link SingleSignOnService}.
	 * 
	 * @param service the {@link SingleSignOnService} to add
	 */
	public void addSingleSignOnService(SingleSignOnService service) {
		singleSignOnServices.add(service);
	}

	/**
	 * Getter for the list of {@link Attribute}s.
	 * 
	 * @return the list of {@link Attribute}s
	 */
	public List getAttributes() {
		return attributes;
	}

	/**
	 * Add an {@link Attribute}.
	 * 
	 * @param attribute the {@link Attribute} to add
	 */
	public void addAttribute(Attribute attribute) {
		attributes.add(attribute);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Only true is written, so false and an absent attribute read back the same.
		if (wantAuthnRequestsSigned) {
			currentNode.setAttributeNS(null, ATTR_WANT_AUTHN_REQUESTS_SIGNED, Boolean.toString(wantAuthnRequestsSigned));
		}

		// The superclass writes its attributes and children here, so SingleSignOnService and
		// Attribute always follow them. This matches the metadata schema, where the extending
		// elements come after the base type's.
		super.marshal(document, currentNode);

		appendNotNullChildSAML(singleSignOnServices, document, currentNode);
		appendNotNullChildSAML(attributes, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);
		// Boolean.valueOf is true only for "true", ignoring case. An absent attribute, "1" or any
		// other text all read as false.
		setWantAuthnRequestsSigned(Boolean.valueOf(element.getAttributeNS(null, ATTR_WANT_AUTHN_REQUESTS_SIGNED)).booleanValue());
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Every child is offered to the superclass and then also checked below. There is no early
		// return between the two.
		super.unmarshalChild(parent, child, qName);

		if (SingleSignOnService.QNAME.equals(qName)) {
			SingleSignOnService ssoSvc = new SingleSignOnService();
			ssoSvc.unmarshal(child);
			addSingleSignOnService(ssoSvc);
		} else if (Attribute.QNAME.equals(qName)) {
			Attribute attr = new Attribute();
			attr.unmarshal(child);
			addAttribute(attr);
		}
	}
}
