package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Extensions 메타데이터 엔트리: saml:Attribute settings and the local extension endpoints.
 */
public class Extensions extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "Extensions", "md");

	/** saml:Attribute list. */
	private List attributes = new ArrayList();

	/** AuthAssertionService. */
	private AuthAssertionService authAssertionService;

	/** IDFederationService. */
	private IDFederationService idFederationService;

	/** NameIDResolutionService list. */
	private List nameIDResolutionServices = new ArrayList();

	/** MetadataResolutionService list. */
	private List metadataResolutionServices = new ArrayList();

	/** IDPConfigResolutionService list. */
	private List idpConfigResolutionServices = new ArrayList();

	/**
	 * Getter for the list of {@link Attribute}s.
	 * 
	 * @return the list of {@link Attribute}s
	 */
	public List getAttributes() {
		// This returns the live list, so a caller's changes alter what marshal writes.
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

	/**
	 * Getter for the {@link AuthAssertionService}.
	 * 
	 * @return the {@link AuthAssertionService}
	 */
	public AuthAssertionService getAuthAssertionService() {
		return authAssertionService;
	}

	/**
	 * Setter for the {@link AuthAssertionService}.
	 * 
	 * @param service the {@link AuthAssertionService}
	 */
	public void setAuthAssertionService(AuthAssertionService service) {
		authAssertionService = service;
	}

	/**
	 * Getter for the {@link IDFederationService}.
	 * 
	 * @return the {@link IDFederationService}
	 */
	public IDFederationService getIDFederationService() {
		return idFederationService;
	}

	/**
	 * Setter for the {@link IDFederationService}.
	 * 
	 * @param service the {@link IDFederationService}
	 */
	public void setIDFederationService(IDFederationService service) {
		idFederationService = service;
	}

	/**
	 * Getter for the {@link NameIDResolutionService}s.
	 * 
	 * @return a new array, empty when there are none
	 */
	public NameIDResolutionService[] getNameIDResolutionServices() {
		// Entries enter only through addNameIDResolutionService, so every element fits the typed
		// array. The array is a copy, and changing it leaves the list untouched.
		return (NameIDResolutionService[]) nameIDResolutionServices.toArray(new NameIDResolutionService[0]);
	}

	/**
	 * Add a {@link NameIDResolutionService}.
	 * 
	 * @param service the {@link NameIDResolutionService} to add
	 */
	public void addNameIDResolutionService(NameIDResolutionService service) {
		// Duplicates are kept and each one is written back out.
		nameIDResolutionServices.add(service);
	}

	/**
	 * Getter for the {@link MetadataResolutionService}s.
	 * 
	 * @return a new array, empty when there are none
	 */
	public MetadataResolutionService[] getMetadataResolutionServices() {
		// Entries enter only through addMetadataResolutionService, and the returned array is a
		// copy.
		return (MetadataResolutionService[]) metadataResolutionServices.toArray(new MetadataResolutionService[0]);
	}

	/**
	 * Add a {@link MetadataResolutionService}.
	 * 
	 * @param service the {@link MetadataResolutionService} to add
	 */
	public void addMetadataResolutionService(MetadataResolutionService service) {
		metadataResolutionServices.add(service);
	}

	/**
	 * Getter for the {@link IDPConfigResolutionService}s.
	 * 
	 * @return a new array, empty when there are none
	 */
	public IDPConfigResolutionService[] getIDPConfigResolutionServices() {
		// Entries enter only through addIDPConfigResolutionService, and the returned array is a
		// copy.
		return (IDPConfigResolutionService[]) idpConfigResolutionServices.toArray(new IDPConfigResolutionService[0]);
	}

	/**
	 * Add an {@link IDPConfigResolutionService}.
	 * 
	 * @param service the {@link IDPConfigResolutionService} to add
	 */
	public void addIDPConfigResolutionService(IDPConfigResolutionService service) {
		idpConfigResolutionServices.add(service);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Output order is fixed: attributes, then the two single services, then the three service
		// lists. unmarshalChild accepts children in any order, so the input order is not kept.
		appendNotNullChildSAML(attributes, document, currentNode);

		// An unset single service is skipped instead of written as an empty element.
		if (authAssertionService != null) {
			authAssertionService.appendNotNullChildSAML(document, currentNode);
		}

		if (idFederationService != null) {
			idFederationService.appendNotNullChildSAML(document, currentNode);
		}

		appendNotNullChildSAML(nameIDResolutionServices, document, currentNode);
		appendNotNullChildSAML(metadataResolutionServices, document, currentNode);
		appendNotNullChildSAML(idpConfigResolutionServices, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// A repeated AuthAssertionService or IDFederationService replaces the earlier one. Unknown
		// children are ignored.
		if (Attribute.QNAME.equals(qName)) {
			// Attributes accumulate in document order. Unlike the two single services below,
			// repeats are all kept.
			Attribute attr = new Attribute();
			attr.unmarshal(child);
			addAttribute(attr);
		} else if (AuthAssertionService.QNAME.equals(qName)) {
			AuthAssertionService aaSvc = new AuthAssertionService();
			aaSvc.unmarshal(child);
			setAuthAssertionService(aaSvc);
		} else if (IDFederationService.QNAME.equals(qName)) {
			IDFederationService idfSvc = new IDFederationService();
			idfSvc.unmarshal(child);
			setIDFederationService(idfSvc);
		} else if (NameIDResolutionService.QNAME.equals(qName)) {
			NameIDResolutionService nirSvc = new NameIDResolutionService();
			nirSvc.unmarshal(child);
			addNameIDResolutionService(nirSvc);
		} else if (MetadataResolutionService.QNAME.equals(qName)) {
			MetadataResolutionService mrSvc = new MetadataResolutionService();
			mrSvc.unmarshal(child);
			addMetadataResolutionService(mrSvc);
		} else if (IDPConfigResolutionService.QNAME.equals(qName)) {
			IDPConfigResolutionService icrSvc = new IDPConfigResolutionService();
			icrSvc.unmarshal(child);
			addIDPConfigResolutionService(icrSvc);
		}
	}
}
