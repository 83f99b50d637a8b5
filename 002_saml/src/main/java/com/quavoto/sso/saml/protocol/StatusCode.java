package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.StatusCodeURI;

/**
 * StatusCode element whose Value attribute may hold a nested StatusCode of the same type.
 */
public class StatusCode extends AbstractSAMLObject implements StatusCodeURI {
    // ===================================================================
    // ====================
    // Attributes
    // ===================================================================
    // ====================

    /** Attribute 'Value' name*/
    private static final String ATTR_VALUE = "Value";

    // ===================================================================
    // ====================
    // Static Constants
    // ===================================================================
    // ====================

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "StatusCode", "samlp");
    

    // ===================================================================
    // ====================
    // Fields
    // ===================================================================
    // ====================

    /** Attribute 'Value' value*/
    private String value;

    /** nested StatusCode*/
    private StatusCode statusCode;

    // ===================================================================
    // ==================
    // Constructor
    // ===================================================================
    // ==================

    /**
     * <p>
     * create empty instance
     * </p>
     */
    public StatusCode() {

        super();
    }

    // ===================================================================
    // ==================
    // getter / setter
    // ===================================================================
    // ==================

    /**
     * <p>
     * return status value
     * </p>
     * 
     * @return returns value value.
     */
    public String getValue() {

        return value;
    }

    /**
     * <p>
     * set status value
     * </p>
     * 
     * @param value set value value.
     */
    public void setValue(String value) {

        this.value = value;
    }

    /**
     * <p>
     * return nested StatusCode
     * </p>
     * 
     * @return returns statusCode value.
     */
    public StatusCode getStatusCode() {

        return statusCode;
    }

    /**
     * <p>
     * set nested StatusCode
     * </p>
     * 
     * @param statusCode set statusCode value.
     */
    public void setStatusCode(StatusCode statusCode) {

        this.statusCode = statusCode;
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
    protected void marshal(Document dom, Element element) throws SAMLParseException {

        // Value is written unconditionally, so it must be set before marshalling.
        element.setAttributeNS(null, ATTR_VALUE, value);

        // The nested code is written recursively, so the chain depth matches however many levels
        // were set.
        if (statusCode != null) {
            statusCode.appendNotNullChildSAML(dom, element);
        }
    }

    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        // Read without a presence check; a missing Value yields whatever getAttributeNS returns
        // for an absent attribute.
        setValue(element.getAttributeNS(null, ATTR_VALUE));
    }

    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // StatusCode
        if (QNAME.equals(qName)) {
            StatusCode statusCode = new StatusCode();
            statusCode.unmarshal(element);
            setStatusCode(statusCode);
        }
    }
}
