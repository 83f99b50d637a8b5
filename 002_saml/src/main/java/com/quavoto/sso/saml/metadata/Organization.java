package com.quavoto.sso.saml.metadata;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/** Organization 메타데이터 엔트리. */
public class Organization extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "Organization", "md");

	/** OrganizationName list. */
	private List organizationNames = new ArrayList();

	/** OrganizationDisplayName list. */
	private List organizationDisplayNames = new ArrayList();

	/** OrganizationURL list. */
	private List organizationURLs = new ArrayList();

	/**
	 * Getter for the list of {@link OrganizationName}s.
	 * 
	 * @return the list of {@link OrganizationName}s
	 */
	public List getOrganizationNames() {
		// Returns the live list, so changes made through it show up in the next marshal.
		return organizationNames;
	}

	/**
	 * Add an {@link OrganizationName}.
	 * 
	 * @param name the {@link OrganizationName} to add
	 */
	public void addOrganizationName(OrganizationName name) {
		// Nothing is checked here, so an entry added twice is held twice.
		organizationNames.add(name);
	}

	/**
	 * Getter for the list of {@link OrganizationDisplayName}s.
	 * 
	 * @return the list of {@link OrganizationDisplayName}s
	 */
	public List getOrganizationDisplayNames() {
		return organizationDisplayNames;
	}

	/**
	 * Add an {@link OrganizationDisplayName}.
	 * 
	 * @param name the {@link OrganizationDisplayName} to add
	 */
	public void addOrganizationDisplayName(OrganizationDisplayName name) {
		organizationDisplayNames.add(name);
	}

	/**
	 * Getter for the list of {@link OrganizationURL}s.
	 * 
	 * @return the list of {@link OrganizationURL}s
	 */
	public List getOrganizationURLs() {
		return organizationURLs;
	}

	/**
	 * Add an {@link OrganizationURL}.
	 * 
	 * @param url the {@link OrganizationURL} to add
	 */
	public void addOrganizationURL(OrganizationURL url) {
		organizationURLs.add(url);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Schema order: names, display names, then URLs.
		appendNotNullChildSAML(organizationNames, document, currentNode);
		appendNotNullChildSAML(organizationDisplayNames, document, currentNode);
		appendNotNullChildSAML(organizationURLs, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Children are matched by qualified name; unknown children are ignored, and repeated ones
		// accumulate in document order.
		if (OrganizationName.QNAME.equals(qName)) {
			OrganizationName name = new OrganizationName();
			// The child is fully unmarshalled before it is added, so a SAMLParseException leaves
			// the list unchanged.
			name.unmarshal(child);
			addOrganizationName(name);
		} else if (OrganizationDisplayName.QNAME.equals(qName)) {
			OrganizationDisplayName displayName = new OrganizationDisplayName();
			displayName.unmarshal(child);
			addOrganizationDisplayName(displayName);
		} else if (OrganizationURL.QNAME.equals(qName)) {
			OrganizationURL url = new OrganizationURL();
			url.unmarshal(child);
			addOrganizationURL(url);
		}
	}
}
