/*
 * Represents the samlp Response message: a StatusResponseType that also carries assertions, plain
 * or encrypted, in one list. marshalRemainder writes the inherited status-response content first
 * and then appends the assertions. unmarshalChild lets the parent handle each child before
 * collecting Assertion and EncryptedAssertion elements into the same list in document order.
 */
package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.EncryptedAssertion;

import java.util.ArrayList;
import java.util.List;

public class Response extends StatusResponseType {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "Response", "samlp");

    /** List assertions*/
    private List assertions;

    // ===================================================================
    // ==================
    // Constructor
    // ===========================================
    // ===================================================================
    // ==================

    /**
     * Response()
     */
    public Response() {

        super();
        assertions = new ArrayList();
    }

    // ===================================================================
    // ==================
    // getter / setter
    // =========================================
    // ===================================================================
    // ==================

    /**
     * 
     * @return returns assertions value.
     */
    public List getAssertions() {

        return assertions;
    }

    /**
     * 
     * @param assertions set assertions value.
     */
    public void setAssertions(List assertions) {

        this.assertions = assertions;
    }

    /**
     * 
     * @param assertion set Assertion's item
     */
    public void addAssertion(Assertion assertion) {

        this.assertions.add(assertion);
    }

    /**
     * 
     * @param encryptedAssertion set EncryptedAssertion's item
     */
    public void addEncryptedAssertion(EncryptedAssertion encryptedAssertion) {

        // Encrypted assertions go into the same list as plain ones, so the list mixes both types
        // and keeps insertion order. marshal writes them interleaved in that order, and code
        // reading getAssertions needs to check each element's type.
        this.assertions.add(encryptedAssertion);
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }

    /** marshalRemainder(Document, Element)
     * @see com.quavoto.sso.saml.protocol.StatusResponseType#marshalRemainder(Document, Element)
     */
    protected void marshalRemainder(Document document, Element element) throws SAMLParseException {

        // The superclass content is written before the assertions; reversing these two calls would
        // place the assertions ahead of the inherited children in the output.
        super.marshalRemainder(document, element);
        appendNotNullChildSAML(assertions, document, element);
    }

    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.protocol.StatusResponseType#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        // Response has no attributes of its own, so parsing defers entirely to StatusResponseType.
        super.unmarshalAttribute(element);
    }

    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.protocol.StatusResponseType#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // Every child is offered to the superclass first, and the assertion checks below run
        // afterwards regardless of what the superclass did with it.
        super.unmarshalChild(parentElement, element, qName);

        // Assertion
        if (Assertion.QNAME.equals(qName)) {
            Assertion assertion = new Assertion();
            assertion.unmarshal(element);
            addAssertion(assertion);
        }

        // EncryptedAssertion
        else if (EncryptedAssertion.QNAME.equals(qName)) {
            EncryptedAssertion encryptedAssertion = new EncryptedAssertion();
            encryptedAssertion.unmarshal(element);
            addEncryptedAssertion(encryptedAssertion);
        }
    }
}
