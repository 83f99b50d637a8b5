/*
 * Models the samlp Status element, which holds up to three children: a StatusCode, a StatusMessage
 * and a StatusDetail, each kept as a single object. marshal appends whichever of the three are
 * set, in that fixed order. unmarshalChild rebuilds them by matching each child's qualified name
 * against the QNAME constants of the three child types. The element has no attributes of its own.
 */
package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class Status extends AbstractSAMLObject {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "Status", "samlp");

    // ===================================================================
    // ====================
    // Fields
    // =========================================
    // ===================================================================
    // ====================

    /** StatusCode*/
    private StatusCode statusCode;

    /** StatusMessage*/
    private StatusMessage statusMessage;

    /** StatusDetail*/
    private StatusDetail statusDetail;

    // ===================================================================
    // ==================
    // Constructor
    // ===========================================
    // ===================================================================
    // ==================

    /**
     * Status()
     */
    public Status() {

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
     * @return returns statusCode value.
     */
    public StatusCode getStatusCode() {

        return statusCode;
    }

    /**
     * 
     * @param statusCode set statusCode value.
     */
    public void setStatusCode(StatusCode statusCode) {

        this.statusCode = statusCode;
    }

    /**
     * 
     * @return returns statusMessage value.
     */
    public StatusMessage getStatusMessage() {

        return statusMessage;
    }

    /**
     * 
     * @param statusMessage set statusMessage value.
     */
    public void setStatusMessage(StatusMessage statusMessage) {

        this.statusMessage = statusMessage;
    }

    /**
     * 
     * @return returns statusDetail value.
     */
    public StatusDetail getStatusDetail() {

        return statusDetail;
    }

    /**
     * 
     * @param statusDetail set statusDetail value.
     */
    public void setStatusDetail(StatusDetail statusDetail) {

        // Stores the reference as given; a null here simply leaves the detail out of the next
        // marshal.
        this.statusDetail = statusDetail;
    }

    /**
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }

    /** @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(Document, Element) */
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {

        // Add Status Code
        if (statusCode != null) {
            // The code is appended first, then the message, then the detail. This order sets the
            // child order in the output, and any child left null is skipped without error.
            statusCode.appendNotNullChildSAML(document, currentNode);
        }

        // Add Status Message
        if (statusMessage != null) {
            statusMessage.appendNotNullChildSAML(document, currentNode);
        }

        // Add Status Detail
        if (statusDetail != null) {
            statusDetail.appendNotNullChildSAML(document, currentNode);
        }
    }

    /** @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element) */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        // Status has no attributes, so nothing is read from the element itself.
        return;
    }

    /** @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName) */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // Each recognized child is parsed into a fresh object and stored with its setter, so if a
        // child name repeats, the last occurrence replaces earlier ones; other names are ignored.
        if (StatusCode.QNAME.equals(qName)) {
            StatusCode statusCode = new StatusCode();
            // StatusCode handles its own Value attribute and nested StatusCode children, so only
            // the outer code is created here.
            statusCode.unmarshal(element);
            setStatusCode(statusCode);
        }

        else if (StatusMessage.QNAME.equals(qName)) {
            StatusMessage statusMessage = new StatusMessage();
            statusMessage.unmarshal(element);
            setStatusMessage(statusMessage);
        }

        else if (StatusDetail.QNAME.equals(qName)) {
            StatusDetail statusDetail = new StatusDetail();
            // The detail object receives the whole child node. StatusDetail ignores child elements
            // and keeps only text content.
            statusDetail.unmarshal(element);
            setStatusDetail(statusDetail);
        }
    }
}
