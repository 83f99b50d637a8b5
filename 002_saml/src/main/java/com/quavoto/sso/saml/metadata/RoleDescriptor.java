package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/** Base of the metadata role descriptors. */
public abstract class RoleDescriptor extends AbstractSAMLObject {

	/** validUntil attribute. */
	private static final String ATTR_VALID_UNTIL = "validUntil";

	/** cacheDuration attribute. */
	private static final String ATTR_CACHE_DURATION = "cacheDuration";

	/** protocolSupportEnumeration attribute. */
	private static final String ATTR_PROTOCOL_SUPPORT_ENUMERATION = "protocolSupportEnumeration";

	/** errorURL attribute. */
	private static final String ATTR_ERROR_URL = "errorURL";

	/** ID attribute. */
	private String id;

	/** validUntil attribute. */
	private String validUntil;

	/** cacheDuration attribute. */
	private String cacheDuration;

	/** protocolSupportEnumeration attribute. */
	private String protocolSupportEnumeration;

	/** errorURL attribute. */
	private String errorURL;

	/** Extensions. */
	private Extensions extensions;

	/** KeyDescriptor list. */
	private List keyDescriptors = new ArrayList();

	/** Organization. */
	private Organization organization;

	/** ContactPerson list. */
	private List contactPersons = new ArrayList();

	/**
	 * Getter for attribute value for ID.
	 * 
	 * @return attribute value for ID
	 */
	public String getID() {
		return id;
	}

	/**
	 * Setter for attribute value for ID.
	 * 
	 * @param newId ID value
	 */
	public void setID(String newId) {
		id = newId;
	}

	/**
	 * Getter for attribute value for validUntil.
	 * 
	 * @return attribute value for validUntil
	 */
	public String getValidUntil() {
		return validUntil;
	}

	/**
	 * Setter for attribute value for validUntil.
	 * 
	 * @param validUntil validUntil value
	 */
	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}

	/**
	 * Getter for attribute value for cacheDuration.
	 * 
	 * @return attribute value for cacheDuration
	 */
	public String getCacheDuration() {
		return cacheDuration;
	}

	/**
	 * Setter for attribute value for cacheDuration.
	 * 
	 * @param cacheDuration cacheDuration value
	 */
	public void setCacheDuration(String cacheDuration) {
		this.cacheDuration = cacheDuration;
	}

	/**
	 * Getter for attribute value for protocolSupportEnumeration.
	 * 
	 * @return attribute value for protocolSupportEnumeration
	 */
	public String getProtocolSupportEnumeration() {
		return protocolSupportEnumeration;
	}

	/**
	 * Setter for attribute value for protocolSupportEnumeration.
	 * 
	 * @param protocols space separated protocol URIs
	 */
	public void setProtocolSupportEnumeration(String protocols) {
		protocolSupportEnumeration = protocols;
	}

	/**
	 * Getter for attribute value for errorURL.
	 * 
	 * @return attribute value for errorURL
	 */
	public String getErrorURL() {
		return errorURL;
	}

	/**
	 * Setter for attribute value for errorURL.
	 * 
	 * @param errorURL errorURL value
	 */
	public void setErrorURL(String errorURL) {
		this.errorURL = errorURL;
	}

	/**
	 * Getter for extensions.
	 * 
	 * @return extensions
	 */
	public Extensions getExtensions() {
		return extensions;
	}

	/**
	 * Setter for extensions.
	 * 
	 * @param extensions extensions
	 */
	public void setExtensions(Extensions extensions) {
		// Passing null removes the Extensions child from the next marshal.
		this.extensions = extensions;
	}

	/**
	 * Getter for the list of {@link KeyDescriptor}s.
	 * 
	 * @return the list of {@link KeyDescriptor}s
	 */
	public List getKeyDescriptors() {
		// Returns the live list; adding to it directly has the same effect as addKeyDescriptor.
		return keyDescriptors;
	}

	/**
	 * Add a {@link KeyDescriptor}.
	 * 
	 * @param keyDescriptor the {@link KeyDescriptor} to add
	 */
	public void addKeyDescriptor(KeyDescriptor keyDescriptor) {
		keyDescriptors.add(keyDescriptor);
	}

	/**
	 * Getter for organization.
	 * 
	 * @return organization
	 */
	public Organization getOrganization() {
		return organization;
	}

	/**
	 * Setter for organization.
	 * 
	 * @param organization organization
	 */
	public void setOrganization(Organization organization) {
		// Passing null removes the Organization child from the next marshal.
		this.organization = organization;
	}

	/**
	 * Getter for the list of {@link ContactPerson}s.
	 * 
	 * @return the list of {@link ContactPerson}s
	 */
	public List getContactPersons() {
		return contactPersons;
	}

	/**
	 * Add a {@link ContactPerson}.
	 * 
	 * @param contactPerson the {@link ContactPerson} to add
	 */
	public void addContactPerson(ContactPerson contactPerson) {
		contactPersons.add(contactPerson);
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// ID is written under a literal name rather than a constant; renaming it means changing
		// unmarshalAttribute as well.
		if (Asserter.isNotNullAndNotEmpty(id)) {
			currentNode.setAttributeNS(null, "ID", id);
		}

		if (Asserter.isNotNullAndNotEmpty(validUntil)) {
			currentNode.setAttributeNS(null, ATTR_VALID_UNTIL, validUntil);
		}

		if (Asserter.isNotNullAndNotEmpty(cacheDuration)) {
			currentNode.setAttributeNS(null, ATTR_CACHE_DURATION, cacheDuration);
		}

		if (Asserter.isNotNullAndNotEmpty(protocolSupportEnumeration)) {
			currentNode.setAttributeNS(null, ATTR_PROTOCOL_SUPPORT_ENUMERATION, protocolSupportEnumeration);
		}

		if (Asserter.isNotNullAndNotEmpty(errorURL)) {
			currentNode.setAttributeNS(null, ATTR_ERROR_URL, errorURL);
		}

		// Schema order: Extensions, KeyDescriptors, Organization, ContactPersons. Subclasses append
		// their own children after these.
		if (extensions != null) {
			// Extensions and Organization are single optional children, appended only when set,
			// each in its fixed schema slot.
			extensions.appendNotNullChildSAML(document, currentNode);
		}

		appendNotNullChildSAML(keyDescriptors, document, currentNode);

		if (organization != null) {
			organization.appendNotNullChildSAML(document, currentNode);
		}

		// ContactPersons close the base content; SSODescriptorType children follow them because it
		// calls this method before appending its own.
		appendNotNullChildSAML(contactPersons, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Missing attributes are stored as "", and marshal skips them again.
		setID(element.getAttributeNS(null, "ID"));
		// The stored strings are taken as they are; validUntil and cacheDuration are not parsed or
		// checked here.
		setValidUntil(element.getAttributeNS(null, ATTR_VALID_UNTIL));
		setCacheDuration(element.getAttributeNS(null, ATTR_CACHE_DURATION));
		// protocolSupportEnumeration stays one space separated string and is not split into URIs.
		setProtocolSupportEnumeration(element.getAttributeNS(null, ATTR_PROTOCOL_SUPPORT_ENUMERATION));
		setErrorURL(element.getAttributeNS(null, ATTR_ERROR_URL));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Children are matched by qualified name; unmatched ones are left for subclasses, which
		// call this method first and then test their own names.
		if (Extensions.QNAME.equals(qName)) {
			Extensions ext = new Extensions();
			// Unmarshal runs before the set, so a parse failure leaves the current value in place.
			ext.unmarshal(child);
			// A second Extensions child replaces the first; only the last one read is kept.
			setExtensions(ext);
		} else if (KeyDescriptor.QNAME.equals(qName)) {
			KeyDescriptor keyDesc = new KeyDescriptor();
			keyDesc.unmarshal(child);
			addKeyDescriptor(keyDesc);
		} else if (Organization.QNAME.equals(qName)) {
			Organization org = new Organization();
			org.unmarshal(child);
			// A second Organization likewise replaces the first, while KeyDescriptors and
			// ContactPersons accumulate in document order.
			setOrganization(org);
		} else if (ContactPerson.QNAME.equals(qName)) {
			ContactPerson person = new ContactPerson();
			person.unmarshal(child);
			addContactPerson(person);
		}
	}
}
