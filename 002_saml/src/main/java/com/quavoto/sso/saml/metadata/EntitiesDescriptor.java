package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.SignableSAMLObject;
import com.quavoto.sso.saml.core.Signature;

import java.util.ArrayList;
import java.util.List;

/**
 * A SAML 2 Metadata 명세 EntitiesDescriptor.
 * 
 */
public class EntitiesDescriptor extends SignableSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "EntitiesDescriptor",
			"md");

	/** Name attribute. */
	private static final String ATTR_NAME = "Name";

	/** Cache duration attribute. */
	private static final String ATTR_CACHE_DURATION = "cacheDuration";

	/** ValidUntil attribute. */
	private static final String ATTR_VALID_UNTIL = "validUntil";

	/** ValidUntil attribute. */
	private String validUntil;

	/** Cache duration attribute. */
	private String cacheDuration;

	/** ID attribute. */
	private String id;

	/** Name attribute. */
	private String name;

	/** Signature. */
	private Signature signature;

	/** Extensions. */
	private Extensions extensions;

	/** EntityDescriptor 벨류 리스트. */
	private List entityDescriptors;

	/** Constructor. */
	public EntitiesDescriptor() {
		// Starts with an empty list so addEntityDescriptor works before any setter is called.
		entityDescriptors = new ArrayList();
	}

	/**
	 * Getter for validUntil 속성 값.
	 * 
	 * @return Attribute value for validUntil
	 */
	public String getValidUntil() {
		return validUntil;
	}

	/**
	 * Setter for validUntil 속성 값.
	 * 
	 * @param validationUntil 유효 기간
	 */
	public void setValidUntil(String validationUntil) {
		validUntil = validationUntil;
	}

	/**
	 * Getter for cacheDuration 속성 값.
	 * 
	 * @return Attribute value for cacheDuration
	 */
	public String getCacheDuration() {
		return cacheDuration;
	}

	/**
	 * Setter for cacheDuration 속성 값.
	 * 
	 * @param cacheDuration cacheDuration 캐시 유지 기간
	 */
	public void setCacheDuration(String cacheDuration) {
		this.cacheDuration = cacheDuration;
	}

	/** {@inheritDoc} */
	public String getID() {
		return id;
	}

	/**
	 * Setter for id.
	 * 
	 * @param newId id 값
	 */
	public void setID(String newId) {
		this.id = newId;
	}

	/**
	 * Getter for name.
	 * 
	 * @return attribute value for name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter for name.
	 * 
	 * @param newName newName 값
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * Setter for signature 값.
	 * 
	 * @param signatureValue 서명 값
	 */
	public void setSignature(Signature signatureValue) {
		signature = signatureValue;
	}

	/** {@inheritDoc} */
	public Signature getSignature() {
		return signature;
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
	 * Setter for Extensions.
	 * 
	 * @param extensions extensions 값
	 */
	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}

	/**
	 * Getter for the list of EntityDescriptors.
	 * 
	 * @return the list of EntityDescriptor
	 */
	public List getEntityDescriptors() {
		// Returns the live list. Changes made by the caller affect the next marshal.
		return entityDescriptors;
	}

	/**
	 * Setter for the list of EntityDescriptors.
	 * 
	 * @param entityDescriptors the list of EntityDescriptor
	 */
	public void setEntityDescriptors(List entityDescriptors) {
		// Replaces the list without a copy. Passing null makes addEntityDescriptor throw
		// NullPointerException.
		this.entityDescriptors = entityDescriptors;
	}

	/**
	 * Add an EntityDescriptor.
	 * 
	 * @param entityDescriptor entityDescriptor 값
	 */
	public void addEntityDescriptor(EntityDescriptor entityDescriptor) {
		entityDescriptors.add(entityDescriptor);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshalRemainder(Document document, Element element) throws SAMLParseException {
		// Attributes are added only when non-empty, so values read back as "" are not written out
		// again.
		if (Asserter.isNotNullAndNotEmpty(validUntil)) {
			element.setAttributeNS(null, ATTR_VALID_UNTIL, validUntil);
		}

		if (Asserter.isNotNullAndNotEmpty(cacheDuration)) {
			element.setAttributeNS(null, ATTR_CACHE_DURATION, cacheDuration);
		}

		if (Asserter.isNotNullAndNotEmpty(id)) {
			element.setAttributeNS(null, "ID", id);
		}

		if (Asserter.isNotNullAndNotEmpty(name)) {
			element.setAttributeNS(null, ATTR_NAME, name);
		}

		// Signature is appended before Extensions and EntityDescriptors, giving the fixed child
		// order Signature, Extensions, then entities.
		if (signature != null) {
			signature.appendNotNullChildSAML(document, element);
		}

		if (extensions != null) {
			extensions.appendNotNullChildSAML(document, element);
		}

		// Entity descriptors are written in list order after the single-valued children.
		appendNotNullChildSAML(entityDescriptors, document, element);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// All four attributes are read unconditionally. Missing ones are stored as "", not null.
		setValidUntil(element.getAttributeNS(null, ATTR_VALID_UNTIL));
		setCacheDuration(element.getAttributeNS(null, ATTR_CACHE_DURATION));
		setID(element.getAttributeNS(null, "ID"));
		setName(element.getAttributeNS(null, ATTR_NAME));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// A repeated Signature or Extensions replaces the earlier one. EntityDescriptors
		// accumulate, and unknown children are ignored.
		if (Signature.QNAME.equals(qName)) {
			Signature sig = new Signature();
			sig.unmarshal(child);
			setSignature(sig);
		} else if (Extensions.QNAME.equals(qName)) {
			Extensions ext = new Extensions();
			ext.unmarshal(child);
			setExtensions(ext);
		} else if (EntityDescriptor.QNAME.equals(qName)) {
			EntityDescriptor eDesc = new EntityDescriptor();
			eDesc.unmarshal(child);
			addEntityDescriptor(eDesc);
		}
	}
}
