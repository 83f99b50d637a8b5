package com.quavoto.sso.saml.protocol;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLProtocolMessage;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.ConsentURI;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.SignableSAMLObject;
import com.quavoto.sso.saml.core.Signature;

/**
 * Common base for SAML protocol responses: writes and reads ID, InResponseTo, Version,
 * IssueInstant, Destination and Consent, followed by the Issuer, Signature and Status children.
 */
public abstract class StatusResponseType extends SignableSAMLObject implements ConsentURI, SAMLProtocolMessage {
	// ===================================================================
	// ====================
	// Attributes
	// =========================================
	// ===================================================================
	// ====================

	/** Attribute 'Consent' name*/
	private static final String ATTR_CONSENT = "Consent";

	/** Attribute 'Destination' name*/
	private static final String ATTR_DESTINATION = "Destination";

	/** Attribute 'IssueInstant' name*/
	private static final String ATTR_ISSUE_INSTANT = "IssueInstant";

	/** Attribute 'Version' name*/
	private static final String ATTR_VERSION = "Version";

	/** Attribute 'InResponseTo' name*/
	private static final String ATTR_IN_RESPONSE_TO = "InResponseTo";

	// ===================================================================
	// ====================
	// Fields
	// =========================================
	// ===================================================================
	// ====================

	/** Attribute 'ID' value*/
	private String id;

	/** Attribute 'InResponseTo' value*/
	private String inResponseTo;

	/** Attribute 'Version' value*/
	private String version = "2.0";

	/** Attribute 'IssueInstant' value*/
	private String issueInstant;

	/** Attribute 'Destination' value*/
	private String destination;

	/** Attribute 'Consent' value*/
	private String consent;

	/** Issuer*/
	private Issuer issuer;

	/** Signature*/
	private Signature signature;

	/** Status*/
	private Status status;

	// ===================================================================
	// ==================
	// Constructor
	// ===========================================
	// ===================================================================
	// ==================

	/**
	 * StatusResponseType()
	 */
	public StatusResponseType() {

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
	 * @return returns iD value.
	 */
	public String getID() {

		return id;
	}

	/**
	 * 
	 * @param id set iD value.
	 */
	public void setID(String id) {

		this.id = id;
	}

	/**
	 * 
	 * @return returns inResponseTo value.
	 */
	public String getInResponseTo() {

		return inResponseTo;
	}

	/**
	 * 
	 * @param inResponseTo set inResponseTo value.
	 */
	public void setInResponseTo(String inResponseTo) {

		this.inResponseTo = inResponseTo;
	}

	/**
	 * 
	 * @return returns version value.
	 */
	public String getVersion() {

		return version;
	}

	/**
	 * 
	 * @param version set version value.
	 */
	public void setVersion(String version) {

		this.version = version;
	}

	/**
	 * 
	 * @return returns issueInstant value.
	 */
	public String getIssueInstant() {

		return issueInstant;
	}

	/**
	 * 
	 * @param issueInstant set issueInstant value.
	 */
	public void setIssueInstant(String issueInstant) {

		this.issueInstant = issueInstant;
	}

	/**
	 * 
	 * @return returns destination value.
	 */
	public String getDestination() {

		return destination;
	}

	/**
	 * 
	 * @param destination set destination value.
	 */
	public void setDestination(String destination) {

		this.destination = destination;
	}

	/**
	 * 
	 * @return returns consent value.
	 */
	public String getConsent() {

		return consent;
	}

	/**
	 * 
	 * @param consent set consent value.
	 */
	public void setConsent(String consent) {

		this.consent = consent;
	}

	/**
	 * 
	 * @return returns issuer value.
	 */
	public Issuer getIssuer() {

		return issuer;
	}

	/**
	 * 
	 * @param issuer set issuer value.
	 */
	public void setIssuer(Issuer issuer) {

		this.issuer = issuer;
	}

	/**
	 * 
	 * @return returns signature value.
	 */
	public Signature getSignature() {

		return signature;
	}

	/**
	 * 
	 * @param signature set signature value.
	 */
	public void setSignature(Signature signature) {

		this.signature = signature;
	}

	/**
	 * 
	 * @return returns status value.
	 */
	public Status getStatus() {

		return status;
	}

	/**
	 * 
	 * @param status set status value.
	 */
	public void setStatus(Status status) {

		this.status = status;
	}

	/** getQName()
	 * @see com.quavoto.sso.saml.SAMLObject#getQName()
	 */
	public abstract SAMLQName getQName();

	/** marshalRemainder(Document, Element)
	 * @see com.quavoto.sso.saml.core.SignableSAMLObject#marshalRemainder(Document, Element)
	 */
	protected void marshalRemainder(Document document, Element element) throws SAMLParseException {

		// ID, Version and IssueInstant are written unconditionally, so they must be set before
		// marshalling.
		element.setAttributeNS(null, "ID", id);
		// InResponseTo, Destination and Consent are optional. Null or empty leaves the attribute
		// out, so an empty string set before marshalling reads back as null.
		if (Asserter.isNotNullAndNotEmpty(inResponseTo)) {
			element.setAttributeNS(null, ATTR_IN_RESPONSE_TO, inResponseTo);
		}
		// version starts as "2.0", so this attribute is written even when the caller never set it.
		element.setAttributeNS(null, ATTR_VERSION, version);
		// The instant is written exactly as stored. The caller supplies its lexical form, and
		// nothing here checks or reformats it.
		element.setAttributeNS(null, ATTR_ISSUE_INSTANT, issueInstant);
		if (Asserter.isNotNullAndNotEmpty(destination)) {
			element.setAttributeNS(null, ATTR_DESTINATION, destination);
		}
		if (Asserter.isNotNullAndNotEmpty(consent)) {
			element.setAttributeNS(null, ATTR_CONSENT, consent);
		}

		// Issuer, Signature and Status are appended in the order the schema gives them.
		if (issuer != null) {
			issuer.appendNotNullChildSAML(document, element);
		}

		// A Signature taken from parsed input is kept and appended again if the object is
		// marshalled a second time.
		if (signature != null) {
			signature.appendNotNullChildSAML(document, element);
		}

		if (status != null) {
			status.appendNotNullChildSAML(document, element);
		}
	}

	/** unmarshalAttribute(Element)
	 * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {

		// ID, Version and IssueInstant are read without a presence check. DOM returns an empty
		// string for an absent attribute, so a missing one becomes "" rather than null, and
		// Version loses its "2.0" default.
		setID(element.getAttributeNS(null, "ID"));
		setVersion(element.getAttributeNS(null, ATTR_VERSION));
		setIssueInstant(element.getAttributeNS(null, ATTR_ISSUE_INSTANT));
		// Optional attributes are set only when present.
		if (element.hasAttributeNS(null, ATTR_IN_RESPONSE_TO)) {
			setInResponseTo(element.getAttributeNS(null, ATTR_IN_RESPONSE_TO));
		}
		if (element.hasAttributeNS(null, ATTR_DESTINATION)) {
			setDestination(element.getAttributeNS(null, ATTR_DESTINATION));
		}
		if (element.hasAttributeNS(null, ATTR_CONSENT)) {
			setConsent(element.getAttributeNS(null, ATTR_CONSENT));
		}
	}

	/** unmarshalChild(Element, Node, SAMLQName)
	 * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
	 */
	public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

		// Only Issuer, Signature and Status children are recognised here; other child elements
		// are skipped.
		if (Issuer.QNAME.equals(qName)) {
			// Each branch calls a setter, so a repeated Issuer, Signature or Status replaces the
			// earlier one and only the last of each is kept.
			Issuer issuer = new Issuer();
			issuer.unmarshal(element);
			setIssuer(issuer);
		} else if (Signature.QNAME.equals(qName)) {
			Signature signature = new Signature();
			signature.unmarshal(element);
			setSignature(signature);
		} else if (Status.QNAME.equals(qName)) {
			Status status = new Status();
			status.unmarshal(element);
			setStatus(status);
		}
	}
}
