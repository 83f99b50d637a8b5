package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.ContactTypeType;

import java.util.ArrayList;
import java.util.List;

/** ContactPerson 엔트리. */
public class ContactPerson extends AbstractSAMLObject implements ContactTypeType {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "ContactPerson", "md");

	/** ID attribute. */
	private String id;

	/** contactPerson type value. */
	private String contactType;

	/** company value. */
	private Company company;

	/** givenName value. */
	private GivenName givenName;

	/** surName value. */
	private SurName surName;

	/** EmailAddress 벨류 리스트. */
	private List emailAddresses = new ArrayList();

	/** TelephoneNumber 벨류 리스트. */
	private List telephoneNumbers = new ArrayList();

	/**
	 * Getter for attribute value for id.
	 * 
	 * @return Attribute value for id
	 */
	public String getID() {
		// Holds "" rather than null after reading an element that has no ID attribute.
		return id;
	}

	/**
	 * Setter for attribute value for id.
	 * 
	 * @param newId newId 값
	 */
	public void setID(String newId) {
		this.id = newId;
	}

	/** {@inheritDoc} */
	public String getContactType() {
		return this.contactType;
	}

	/** {@inheritDoc} */
	public void setContactType(String newContactType) {
		this.contactType = newContactType;
	}

	/**
	 * Getter for a Company Value.
	 * 
	 * @return Company Value
	 */
	public Company getCompany() {
		return this.company;
	}

	/**
	 * Setter for company value.
	 * 
	 * @param newCompany newCompany 값
	 */
	public void setCompany(Company newCompany) {
		this.company = newCompany;
	}

	/**
	 * Getter for a GivenName Value.
	 * 
	 * @return GivenName Value
	 */
	public GivenName getGivenName() {
		return this.givenName;
	}

	/**
	 * Setter for a GivenName value.
	 * 
	 * @param newGivenName newGivenName 값
	 */
	public void setGivenName(GivenName newGivenName) {
		this.givenName = newGivenName;
	}

	/**
	 * Getter for a SurName Value.
	 * 
	 * @return SurName Value
	 */
	public SurName getSurName() {
		return this.surName;
	}

	/**
	 * Setter for a SurName value.
	 * 
	 * @param newSurName newSurName 값
	 */
	public void setSurName(SurName newSurName) {
		this.surName = newSurName;
	}

	/**
	 * Getter for the list of EmailAddresses.
	 * 
	 * @return the list of EmailAddresses
	 */
	public List getEmailAddresses() {
		// Returns the live list, so changes made by the caller appear in the next marshal.
		return emailAddresses;
	}

	/**
	 * Setter for the list of EmailAddresses.
	 * 
	 * @param eAddress the list of EmailAddresses
	 */
	public void setEmailAddresses(List eAddress) {
		// Replaces the list outright. Passing null makes a later addEmailAddress throw
		// NullPointerException.
		emailAddresses = eAddress;
	}

	/**
	 * Add a EmailAddress.
	 * 
	 * @param eAddress the EmailAddress to add.
	 */
	public void addEmailAddress(EmailAddress eAddress) {
		emailAddresses.add(eAddress);
	}

	/**
	 * Getter for the list of TelephoneNumbers.
	 * 
	 * @return the list of TelephoneNumbers
	 */
	public List getTelephoneNumber() {
		// Returns the live list, as with the e-mail addresses.
		return telephoneNumbers;
	}

	/**
	 * Setter for the list of TelephoneNumbers.
	 * 
	 * @param telephoneNumber the list of TelephoneNumbers
	 */
	public void setTelephoneNumber(List telephoneNumber) {
		telephoneNumbers = telephoneNumber;
	}

	/**
	 * Add a TelephoneNumber.
	 * 
	 * @param telephoneNumber the TelephoneNumber to add.
	 */
	public void addTelephoneNumber(TelephoneNumber telephoneNumber) {
		telephoneNumbers.add(telephoneNumber);
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// ID and contactType are each written only when non-empty.
		if (Asserter.isNotNullAndNotEmpty(id)) {
			currentNode.setAttributeNS(null, "ID", id);
		}

		if (Asserter.isNotNullAndNotEmpty(contactType)) {
			currentNode.setAttributeNS(null, "contactType", contactType);
		}

		// Child order is fixed as Company, GivenName, SurName, then all e-mails and all phone
		// numbers, whatever order the setters were called in.
		if (this.company != null) {
			this.company.appendNotNullChildSAML(document, currentNode);
		}

		if (this.givenName != null) {
			this.givenName.appendNotNullChildSAML(document, currentNode);
		}

		if (this.surName != null) {
			this.surName.appendNotNullChildSAML(document, currentNode);
		}

		appendNotNullChildSAML(this.emailAddresses, document, currentNode);
		appendNotNullChildSAML(this.telephoneNumbers, document, currentNode);
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Absent attributes come back as "", and marshal then omits them again.
		setID(element.getAttributeNS(null, "ID"));
		setContactType(element.getAttributeNS(null, "contactType"));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Single-valued children keep the last occurrence, while e-mails and phone numbers
		// accumulate. Unknown children are ignored.
		if (Company.QNAME.equals(qName)) {
			Company company = new Company();
			company.unmarshal(child);
			setCompany(company);
		} else if (GivenName.QNAME.equals(qName)) {
			GivenName gName = new GivenName();
			gName.unmarshal(child);
			setGivenName(gName);
		} else if (SurName.QNAME.equals(qName)) {
			SurName sName = new SurName();
			sName.unmarshal(child);
			setSurName(sName);
		} else if (EmailAddress.QNAME.equals(qName)) {
			EmailAddress emailAddress = new EmailAddress();
			emailAddress.unmarshal(child);
			addEmailAddress(emailAddress);
		} else if (TelephoneNumber.QNAME.equals(qName)) {
			TelephoneNumber telephoneNumber = new TelephoneNumber();
			telephoneNumber.unmarshal(child);
			addTelephoneNumber(telephoneNumber);
		}
	}
}
