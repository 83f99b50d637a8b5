package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/** AuthnAuthorityDescriptor 메타데이터 엔트리. */
public class AuthnAuthorityDescriptor extends RoleDescriptor {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "AuthnAuthorityDescriptor",
			"md");

	/** AuthnQueryService. */
	private AuthnQueryService authnQueryService;

	/** AssertionIDRequestService. */
	private AssertionIDRequestService assertionIDRequestService;

	/**
	 * Getter for a {@link AuthnQueryService} value.
	 * 
	 * @return {@link AuthnQueryService} value
	 */
	public AuthnQueryService getAuthnQueryService() {
		return this.authnQueryService;
	}

	/**
	 * Setter for a {@link AuthnQueryService} value.
	 * 
	 * @param newAuthnQueryService newAuthnQueryService 값
	 */
	public void setAuthnQueryService(AuthnQueryService newAuthnQueryService) {
		this.authnQueryService = newAuthnQueryService;
	}

	/**
	 * Getter for a {@link AssertionIDRequestService} value.
	 * 
	 * @return {@link AssertionIDRequestService} value
	 */
	public AssertionIDRequestService getAssertionIDRequestService() {
		return this.assertionIDRequestService;
	}

	/**
	 * Setter for a {@link AssertionIDRequestService} value.
	 * 
	 * @param newAssertionIDRequestService newAssertionIDRequestService 값
	 */
	public void setAssertionIDRequestService(AssertionIDRequestService newAssertionIDRequestService) {
		this.assertionIDRequestService = newAssertionIDRequestService;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// RoleDescriptor content is written first, so the service endpoints always follow it.
		super.marshal(document, currentNode);

		// Each service is single-valued, and at most one element of each kind is written.
		if (authnQueryService != null) {
			authnQueryService.appendNotNullChildSAML(document, currentNode);
		}

		if (assertionIDRequestService != null) {
			assertionIDRequestService.appendNotNullChildSAML(document, currentNode);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Adds nothing beyond RoleDescriptor. It is kept only as an override point.
		super.unmarshalAttribute(element);
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Every child also goes through RoleDescriptor, so a name handled there and here would be
		// processed twice.
		super.unmarshalChild(parent, child, qName);

		// A repeated element replaces the earlier one, so only the last AuthnQueryService or
		// AssertionIDRequestService is kept.
		if (AuthnQueryService.QNAME.equals(qName)) {
			AuthnQueryService authQSvc = new AuthnQueryService();
			authQSvc.unmarshal(child);
			setAuthnQueryService(authQSvc);
		} else if (AssertionIDRequestService.QNAME.equals(qName)) {
			AssertionIDRequestService assIDReqSvc = new AssertionIDRequestService();
			assIDReqSvc.unmarshal(child);
			setAssertionIDRequestService(assIDReqSvc);
		}
	}
}
