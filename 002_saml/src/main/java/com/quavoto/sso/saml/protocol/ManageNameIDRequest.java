package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.NameID;

/**
 * ManageNameIDRequest element: the RequestAbstractType content followed by a NameID or
 * EncryptedID, then a NewID, NewEncryptedID or Terminate.
 */
public class ManageNameIDRequest extends RequestAbstractType {

	/** QName QNAME*/
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "ManageNameIDRequest", "samlp");

	// ===================================================================
	// ====================
	// Fields
	// =========================================
	// ===================================================================
	// ====================

	/** NameID*/
	private NameID nameID;

	/** EncryptedID*/
	private EncryptedID encryptedID;

	/** NewID*/
	private NewID newID;

	/** NewEncryptedID*/
	private NewEncryptedID newEncryptedID;

	/** Terminate*/
	private Terminate terminate;

	// ===================================================================
	// ==================
	// Constructor
	// ===========================================
	// ===================================================================
	// ==================

	/**
	 * ManageNameIDRequest()
	 */
	public ManageNameIDRequest() {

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
	 * @return returns nameID value.
	 */
	public NameID getNameID() {

		return nameID;
	}

	/**
	 * 
	 * @param nameID set nameID value.
	 */
	public void setNameID(NameID nameID) {

		this.nameID = nameID;
	}

	/**
	 * 
	 * @return returns encryptedID value.
	 */
	public EncryptedID getEncryptedID() {

		return encryptedID;
	}

	/**
	 * 
	 * @param encryptedID set encryptedID value.
	 */
	public void setEncryptedID(EncryptedID encryptedID) {

		this.encryptedID = encryptedID;
	}

	/**
	 * 
	 * @return returns newID value.
	 */
	public NewID getNewID() {

		return newID;
	}

	/**
	 * 
	 * @param newID set newID value.
	 */
	public void setNewID(NewID newID) {

		this.newID = newID;
	}

	/**
	 * 
	 * @return returns newEncryptedID value.
	 */
	public NewEncryptedID getNewEncryptedID() {

		return newEncryptedID;
	}

	/**
	 * 
	 * @param newEncryptedID set newEncryptedID value.
	 */
	public void setNewEncryptedID(NewEncryptedID newEncryptedID) {

		this.newEncryptedID = newEncryptedID;
	}

	/**
	 * 
	 * @return returns terminate value.
	 */
	public Terminate getTerminate() {

		return terminate;
	}

	/**
	 * 
	 * @param terminate set terminate value.
	 */
	public void setTerminate(Terminate terminate) {

		this.terminate = terminate;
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

		// The RequestAbstractType content goes first so the NameID and the children after it
		// follow it in the element.
		super.marshalRemainder(document, element);

		// Whichever children are set are written in schema order; the caller sets one of each
		// pair.
		if (nameID != null) {
			nameID.appendNotNullChildSAML(document, element);
		}
		if (encryptedID != null) {
			encryptedID.appendNotNullChildSAML(document, element);
		}
		// Setting Terminate does not clear NewID. A caller switching from a new identifier to
		// termination must set NewID to null, or both are written.
		if (newID != null) {
			newID.appendNotNullChildSAML(document, element);
		}
		if (newEncryptedID != null) {
			newEncryptedID.appendNotNullChildSAML(document, element);
		}
		if (terminate != null) {
			terminate.appendNotNullChildSAML(document, element);
		}
	}

	/** unmarshalChild(Element, Node, SAMLQName)
	 * @see com.quavoto.sso.saml.protocol.RequestAbstractType#unmarshalChild(Element, Node, SAMLQName)
	 */
	public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

		// Each child is offered to the superclass first and then matched below. A QName that none
		// of the branches match is ignored here.
		super.unmarshalChild(parentElement, element, qName);

		// Each branch calls a setter, so a repeated child replaces the earlier one and only the
		// last is kept. If the input holds both members of a pair, for example NewID and
		// Terminate, both end up set.
		if (NameID.QNAME.equals(qName)) {
			NameID nameID = new NameID();
			nameID.unmarshal(element);
			setNameID(nameID);
		} else if (EncryptedID.QNAME.equals(qName)) {
			EncryptedID encryptedID = new EncryptedID();
			encryptedID.unmarshal(element);
			setEncryptedID(encryptedID);
		} else if (NewID.QNAME.equals(qName)) {
			NewID newID = new NewID();
			newID.unmarshal(element);
			setNewID(newID);
		} else if (NewEncryptedID.QNAME.equals(qName)) {
			NewEncryptedID newEncryptedID = new NewEncryptedID();
			newEncryptedID.unmarshal(element);
			setNewEncryptedID(newEncryptedID);
		} else if (Terminate.QNAME.equals(qName)) {
			Terminate terminate = new Terminate();
			terminate.unmarshal(element);
			setTerminate(terminate);
		}
	}
}
