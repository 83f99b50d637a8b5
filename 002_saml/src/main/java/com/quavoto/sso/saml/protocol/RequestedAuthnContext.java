/*
 * Models the samlp RequestedAuthnContext element: an optional Comparison attribute plus lists of
 * authentication context class references and declaration references. The constructor starts both
 * lists empty, unmarshalChild appends to them as matching children are parsed, and marshal writes
 * the Comparison attribute and one of the two lists back as children. The lists are raw and shared
 * by reference through the getters and setters, so a caller that modifies a returned list changes
 * what marshal will write.
 */
package com.quavoto.sso.saml.protocol;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.AuthnContextComparisonType;
import com.quavoto.sso.saml.core.AuthnContextClassRef;
import com.quavoto.sso.saml.core.AuthnContextDeclRef;

import java.util.ArrayList;
import java.util.List;

public class RequestedAuthnContext extends AbstractSAMLObject implements AuthnContextComparisonType {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "RequestedAuthnContext", "samlp");

    /** Attribute 'Comparison' name*/
    private static final String ATTR_COMPARISON = "Comparison";

    /** Attribute 'Comparison' value*/
    private String comparison;

    /** AuthnContextClassRef list*/
    private List authnContextClassRefs;

    /** AuthnContextDeclRef list*/
    private List authnContextDeclRefs;

    // ===================================================================
    // ==================
    // Constructor
    // ===========================================
    // ===================================================================
    // ==================

    /**
     * RequestedAuthnContext()
     */
    public RequestedAuthnContext() {

        super();
        // Both lists start empty rather than null, so the add methods and unmarshalChild can
        // append without a null check.
        authnContextClassRefs = new ArrayList();
        authnContextDeclRefs = new ArrayList();
    }

    // ===================================================================
    // ==================
    // getter / setter
    // =========================================
    // ===================================================================
    // ==================

    /**
     * 
     * @return returns comparison value.
     */
    public String getComparison() {

        return comparison;
    }

    /**
     * 
     * @param comparison set comparison value.
     */
    public void setComparison(String comparison) {

        this.comparison = comparison;
    }

    /**
     * 
     * @return returns authnContextClassRef list.
     */
    public List getAuthnContextClassRefs() {

        return authnContextClassRefs;
    }

    /**
     * 
     * @param authnContextClassRefs set authnContextClassRef list.
     */
    public void setAuthnContextClassRefs(List authnContextClassRefs) {

        // Replaces the list wholesale. Passing null makes marshal skip class references, but a
        // later addAuthnContextClassRef would then throw on the null list.
        this.authnContextClassRefs = authnContextClassRefs;
    }

    /**
     * 
     * @param authnContextClassRef set AuthnContextClassRef's item
     */
    public void addAuthnContextClassRef(AuthnContextClassRef authnContextClassRef) {

        this.authnContextClassRefs.add(authnContextClassRef);
    }

    /**
     * 
     * @return returns authnContextDeclRef list.
     */
    public List getAuthnContextDeclRefs() {

        return authnContextDeclRefs;
    }

    /**
     * 
     * @param authnContextDeclRef set authnContextDeclRef list.
     */
    public void setAuthnContextDeclRefs(List authnContextDeclRef) {

        this.authnContextDeclRefs = authnContextDeclRef;
    }

    /**
     * 
     * @param authnContextDeclRef set AuthnContextDeclRef's item
     */
    public void addAuthnContextDeclRef(AuthnContextDeclRef authnContextDeclRef) {

        this.authnContextDeclRefs.add(authnContextDeclRef);
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }

    /** marshal(Document, Element)
     * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(Document, Element)
     */
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {

        // Comparison is written only when the Asserter check accepts it, and its text is passed
        // through unchanged.
        if (Asserter.isNotNullAndNotEmpty(comparison)) {
            currentNode.setAttributeNS(null, ATTR_COMPARISON, comparison);
        }

        // Class references take precedence: when that list has any entry, only it is written, and
        // declaration references are written only when there are no class references. For example,
        // two class refs and one decl ref serialize as just the two class refs, while zero class
        // refs and one decl ref serialize as that one decl ref.
        if (authnContextClassRefs != null && authnContextClassRefs.size() > 0) {
            appendNotNullChildSAML(authnContextClassRefs, document, currentNode);
        } else if (authnContextDeclRefs != null && authnContextDeclRefs.size() > 0) {
            appendNotNullChildSAML(authnContextDeclRefs, document, currentNode);
        }
    }

    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        // Comparison is set only if present, so an absent attribute leaves the current value,
        // which is null on a new object.
        if (element.hasAttributeNS(null, ATTR_COMPARISON)) {
            setComparison(element.getAttributeNS(null, ATTR_COMPARISON));
        }
    }

    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // Each matching child is parsed into a new object and appended, so order and duplicates
        // from the document are kept. Parsing into an object that already has entries adds to them
        // rather than replacing them, and children with other names are ignored.
        if (AuthnContextClassRef.QNAME.equals(qName)) {
            AuthnContextClassRef authnContextClassRef = new AuthnContextClassRef();
            authnContextClassRef.unmarshal(element);
            addAuthnContextClassRef(authnContextClassRef);
        } else if (AuthnContextDeclRef.QNAME.equals(qName)) {
            AuthnContextDeclRef authnContextDeclRef = new AuthnContextDeclRef();
            authnContextDeclRef.unmarshal(element);
            addAuthnContextDeclRef(authnContextDeclRef);
        }
    }
}
