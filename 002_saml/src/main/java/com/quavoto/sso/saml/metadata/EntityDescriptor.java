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

/**
 * A SAML 2 Metadata 명세 EntityDescriptor, holding one IDPSSODescriptor and the SPSSODescriptors.
 */
public class EntityDescriptor extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "EntityDescriptor",
			"md");

	/** entityID attribute. */
	private static final String ATTR_ENTITY_ID = "entityID";

	/** entityID attribute. */
	private String entityID;

	/** ID attribute. */
	private String id;

	/** IDPSSODescriptor. */
	private IDPSSODescriptor idpSSODescriptor;

	/** SPSSODescriptor list. */
	private List spSSODescriptors = new ArrayList();

	/**
	 * Getter for entityID.
	 * 
	 * @return attribute value for entityID
	 */
	public String getEntityID() {
		return entityID;
	}

	/**
	 * Setter for entityID.
	 * 
	 * @param newEntityID entityID value
	 */
	public void setEntityID(String newEntityID) {
		entityID = newEntityID;
	}

	/**
	 * Getter for ID.
	 * 
	 * @return attribute value for ID
	 */
	public String getID() {
		return id;
	}

	/**
	 * Setter for ID.
	 * 
	 * @param newId ID value
	 */
	public void setID(String newId) {
		id = newId;
	}

	/**
	 * Getter for the {@link IDPSSODescriptor}.
	 * 
	 * @return the {@link IDPSSODescriptor}
	 */
	public IDPSSODescriptor getIDPSSODescriptor() {
		return idpSSODescriptor;
	}

	/**
	 * Setter for the {@link IDPSSODescriptor}.
	 * 
	 * @param descriptor the {@link IDPSSODescriptor}
	 */
	public void setIDPSSODescriptor(IDPSSODescriptor descriptor) {
		// Only one IdP descriptor is kept, and each call replaces the previous one.
		idpSSODescriptor = descriptor;
	}

	/**
	 * Getter for the list of {@link SPSSODescriptor}s.
	 * 
	 * @return the list of {@link SPSSODescriptor}s
	 */
	public List getSPSSODescriptors() {
		// This returns the live list, so a caller's changes alter what marshal writes.
		return spSSODescriptors;
	}

	/**
	 * Add a {@link SPSSODescriptor}.
	 * 
	 * @param descriptor the {@link SPSSODescriptor} to add
	 */
	public void addSPSSODescriptor(SPSSODescriptor descriptor) {
		spSSODescriptors.add(descriptor);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// A null or empty entityID is omitted rather than written as an empty attribute.
		if (Asserter.isNotNullAndNotEmpty(entityID)) {
			currentNode.setAttributeNS(null, ATTR_ENTITY_ID, entityID);
		}

		if (Asserter.isNotNullAndNotEmpty(id)) {
			currentNode.setAttributeNS(null, "ID", id);
		}

		// The IdP is written first, then the SPs in list order.
		if (idpSSODescriptor != null) {
			idpSSODescriptor.appendNotNullChildSAML(document, currentNode);
		}

		appendNotNullChildSAML(spSSODescriptors, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// getAttributeNS gives "" for an absent attribute, so a parsed object holds "" and not
		// null. Marshal treats both the same and omits the attribute.
		setEntityID(element.getAttributeNS(null, ATTR_ENTITY_ID));
		setID(element.getAttributeNS(null, "ID"));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// A repeated IDPSSODescriptor replaces the earlier one; SPSSODescriptors accumulate.
		if (IDPSSODescriptor.QNAME.equals(qName)) {
			// Children other than these two, such as Organization or ContactPerson, are ignored
			// here, so they do not survive a parse and marshal.
			IDPSSODescriptor idpDesc = new IDPSSODescriptor();
			idpDesc.unmarshal(child);
			setIDPSSODescriptor(idpDesc);
		} else if (SPSSODescriptor.QNAME.equals(qName)) {
			SPSSODescriptor spDesc = new SPSSODescriptor();
			spDesc.unmarshal(child);
			addSPSSODescriptor(spDesc);
		}
	}
}
