/*
 * Holds the content of a samlp StatusDetail element as a single untyped data object and moves it
 * to and from text. marshal turns the object into a text node through toString, and
 * unmarshal(Text) stores the text back as a String. Any non-string object set by a caller
 * therefore comes back as a String after a round trip. Attributes and child elements are ignored
 * in both directions.
 */
package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class StatusDetail extends AbstractSAMLObject {
    // ===================================================================
    // ====================
    // Static Constants
    // ===================================================================
    // ====================

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "StatusDetail", "samlp");
    
    // ===================================================================
    // ====================
    // Fields
    // ===================================================================
    // ====================

    /** Data value*/
    private Object data;

    // ===================================================================
    // ==================
    // Constructor
    // ===================================================================
    // ==================

    /**
     * StatusDetail()
     */
    public StatusDetail() {

        super();
    }

    // ===================================================================
    // ==================
    // getter / setter
    // ===================================================================
    // ==================

    /**
     * 
     * @return returns data value.
     */
    public Object getData() {

        return data;
    }

    /**
     * 
     * @param data set data value.
     */
    public void setData(Object data) {

        // Any object is accepted; it is not converted until marshal calls toString on it.
        this.data = data;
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

        // A null data value leaves the element empty. Otherwise one text node holding
        // data.toString() is appended; for example, an Integer 42 becomes the text 42.
        if (data != null) {
            Text textData = document.createTextNode(data.toString());
            currentNode.appendChild(textData);
        }
    }

    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        return;
    }

    /** unmarshal(Text)
     * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshal(Text)
     */
    public void unmarshal(Text textDOM) throws SAMLParseException {

        // The text node's string replaces any previous data, so if several text nodes are passed
        // in turn, only the last one remains.
        setData(textDOM.getData());
    }

    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // Child elements are dropped, so structured detail content is not retained; only text
        // reaches data.
        return;
    }
}
