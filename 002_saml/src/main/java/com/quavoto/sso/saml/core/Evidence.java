/*
 * Models a SAML Evidence element as one ordered list that mixes assertion ID references, URI
 * references, plain assertions and encrypted assertions. unmarshalChild chooses the child type by
 * qualified name, unmarshals the child and appends it. marshal writes the list back through
 * appendNotNullChildSAML, so mixed children keep the order in which they were read or added.
 * Children with any other name are skipped.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

public class Evidence extends AbstractSAMLObject {
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "Evidence", "saml");
	/**
	 * A raw list shared by all four add methods; its order is the output order in marshal.
	 */
	private List assertions = new ArrayList();
	
	
	/**
	 * @return Returns the assertions.
	 */
	public List getAssertions() {
		return assertions;
	}
	
	
	/**
	 * @param assertions The assertions to set.
	 */
	public void setAssertions(List assertions) {
		// Replaces the whole list, so the add methods then append to the list passed in.
		this.assertions = assertions;
	}
	
	public void addAssertionIDRef(AssertionIDRef assertionIDRef) {
		assertions.add(assertionIDRef);
	}
	
	public void addAssertionURIRef(AssertionURIRef assertionURIRef) {
		assertions.add(assertionURIRef);
	}

	public void addAssertion(Assertion assertion) {
		assertions.add(assertion);
	}

	public void addEncryptedAssertion(EncryptedAssertion encryptedAssertion) {
		assertions.add(encryptedAssertion);
	} 	
	
	public SAMLQName getQName()	{
		return QNAME;
	}


	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		appendNotNullChildSAML(assertions, document, currentNode);
	}


	/**
	 * Evidence has no attributes of its own, so nothing is read.
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
	}


	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Each branch builds a fresh object, lets it unmarshal its own subtree and appends it; an
		// unmatched name falls through with no effect.
		if (AssertionIDRef.QNAME.equals(qName))	{
			AssertionIDRef assertionIDRef = new AssertionIDRef();
			assertionIDRef.unmarshal(child);
			addAssertionIDRef(assertionIDRef);
		} else if (AssertionURIRef.QNAME.equals(qName))	{
			AssertionURIRef assertionURIRef = new AssertionURIRef();
			assertionURIRef.unmarshal(child);
			addAssertionURIRef(assertionURIRef);
		} else if (Assertion.QNAME.equals(qName))	{
			Assertion assertion = new Assertion();
			assertion.unmarshal(child);
			addAssertion(assertion);
		} else if (EncryptedAssertion.QNAME.equals(qName))	{
			EncryptedAssertion encryptedAssertion = new EncryptedAssertion();
			encryptedAssertion.unmarshal(child);
			addEncryptedAssertion(encryptedAssertion);
		}
	}
}
