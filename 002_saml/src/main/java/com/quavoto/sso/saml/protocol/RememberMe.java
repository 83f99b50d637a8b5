/*
 * Models an empty marker element in a non-OASIS protocol extension namespace with prefix tmtp. It
 * carries no attributes or children, so writing and reading it does nothing beyond what the base
 * class does for the element itself, and only its presence conveys meaning.
 */
package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class RememberMe extends AbstractSAMLObject {
    // ===================================================================
    // ====================
    // Static Constants
    // =========================================
    // ===================================================================
    // ====================

    /** QName QNAME*/
    public static final SAMLQName QNAME = new SAMLQName("urn:tomatosystem.co.kr:saml2:protocol-extension:v1", "RememberMe", "tmtp");

    // ===================================================================
    // ====================
    // Constructor
    // =========================================
    // ===================================================================
    // ====================

    /**
     * RememberMe()
     */
    public RememberMe() {

        super();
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

        // Nothing is written onto the element, so the serialized form is the bare element under
        // this QName.
        return;
    }


    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        // Any attributes on an incoming element are ignored, and no state is kept from parsing.
        return;
    }
    
    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // Child nodes are skipped as well, so any content inside the element is dropped.
        return;
    }
}
