/*
 * Models the SAML Advice element, a container for assertion references, embedded assertions and
 * extension objects. Children go into two lists: one shared by the four assertion kinds, and one
 * for other SAML objects. unmarshalChild dispatches on each child's qualified name, builds the
 * matching object and appends it to a list. marshal later writes the lists back as child elements,
 * assertions first and then the others. The element has no attributes of its own.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.protocol.RememberMe;

import java.util.ArrayList;
import java.util.List;

public class Advice extends AbstractSAMLObject {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "Advice", "saml");
    /**
     * <AssertionIDRef>, <AssertionURIRef>, <Assertion>, <EncryptedAssertion>
     */
    private List assertions;
    /**
     * 其他xml扩展
     */
    private List others;

    /**
     * Both lists are created here so that the add methods and marshal can be called on a fresh
     * instance without a null check.
     */
    public Advice() {
        super();
        assertions = new ArrayList();
        others = new ArrayList();
    }

    public List getAssertions() {
        return assertions;
    }

    public List getOthers() {
        return others;
    }

    public void setAssertions(List assertions) {
        this.assertions = assertions;
    }

    /**
     * All four assertion adders append to the one assertions list, so the output keeps the order
     * in which references and assertions were added, even when their kinds are mixed.
     */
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

    public void setOthers(List others) {
        this.others = others;
    }

    public void addOther(SAMLObject other) {
        others.add(other);
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        // The assertions list is written before the others list, so an extension that came before
        // an assertion in the input comes after it on output.
        appendNotNullChildSAML(this.assertions,document,currentNode);
        appendNotNullChildSAML(this.others,document,currentNode);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // A child whose qualified name matches no branch is skipped without error, so unknown
        // elements are lost on a parse-then-marshal round trip.
        if (AssertionIDRef.QNAME.equals(qName)) {
            AssertionIDRef assertionIDRef = new AssertionIDRef();
            assertionIDRef.unmarshal(child);
            addAssertionIDRef(assertionIDRef);
        } else if (AssertionURIRef.QNAME.equals(qName)) {
            AssertionURIRef assertionURIRef = new AssertionURIRef();
            assertionURIRef.unmarshal(child);
            addAssertionURIRef(assertionURIRef);
        } else if (Assertion.QNAME.equals(qName)) {
            Assertion assertion = new Assertion();
            assertion.unmarshal(child);
            addAssertion(assertion);
        } else if (EncryptedAssertion.QNAME.equals(qName)) {
            EncryptedAssertion encryptedAssertion = new EncryptedAssertion();
            encryptedAssertion.unmarshal(child);
            addEncryptedAssertion(encryptedAssertion);
        } else if (RememberMe.QNAME.equals(qName)) {
            RememberMe rememberMe = new RememberMe();
            rememberMe.unmarshal(child);
            addOther(rememberMe);
        }
    }
}
