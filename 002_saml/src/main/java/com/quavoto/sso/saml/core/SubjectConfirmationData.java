package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * This is the java reflection of the complexType SubjectConfirmationData.
 *
 */
public class SubjectConfirmationData extends StringType {

    /** Attribute Name: Address. */
    private static final String ATTR_ADDRESS = "Address";

    /** Attribute Name: InResponseTo. */
    private static final String ATTR_IN_RESPONSE_TO = "InResponseTo";

    /** Attribute Name: Recipient. */
    private static final String ATTR_RECIPIENT = "Recipient";

    /** Attribute Name: NotOnOrAfter. */
    private static final String ATTR_NOT_ON_OR_AFTER = "NotOnOrAfter";

    /** Attribute Name: NotBefore. */
    private static final String ATTR_NOT_BEFORE = "NotBefore";


    /** Element Name: SubjectConfirmationData. */
    public static final SAMLQName QNAME = new SAMLQName(
        "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmationData", "saml"
    );

    /** NotBefore attribute */
    private String notBefore;

    /** NotOnOrAfter attribute */
    private String notOnOrAfter;

    /** Recipient attribute */
    private String recipient;

    /** InResponseTo attribute */
    private String inResponseTo;

    /** Address attribute */
    private String address;


    /**
     * Get NotBefore attribute.
     *
     * @return NotBefore attribute
     */
    public String getNotBefore() {
        // Times are kept as the raw attribute strings; nothing here parses or compares them.
        return notBefore;
    }

    /**
     * Set NotBefore attribute.
     *
     * @param notBefore NotBefore attribute
     */
    public void setNotBefore( String notBefore) {
        this.notBefore = notBefore;
    }

    /**
     * Get NotOnOrAfter attribute.
     *
     * @return NotOnOrAfter attribute
     */
    public String getNotOnOrAfter() {
        return notOnOrAfter;
    }

    /**
     * Set NotOnOrAfter attribute.
     *
     * @param notOnOrAfter NotOnOrAfter attribute
     */
    public void setNotOnOrAfter( String notOnOrAfter) {
        this.notOnOrAfter = notOnOrAfter;
    }

    /**
     * Get Recipient attribute.
     *
     * @return Recipient attribute
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * Set Recipient attribute.
     *
     * @param recipient Recipient attribute
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * Get InResponseTo attribute.
     *
     * @return InResponseTo attribute
     */
    public String getInResponseTo() {
        return inResponseTo;
    }

    /**
     * Set InResponseTo attribute.
     *
     * @param inResponseTo InResponseTo attribute
     */
    public void setInResponseTo(String inResponseTo) {
        this.inResponseTo = inResponseTo;
    }

    /**
     * Get Address attribute.
     *
     * @return Address attribute
     */
    public String getAddress() {
        return address;
    }

    /**
     * Set Address attribute.
     *
     * @param address Address attribute
     */
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {
        // Writes the trimmed text content first via StringType, then adds attributes on the same
        // element.
        super.marshal(document, currentNode);

        // Each attribute is written only when non-null and non-empty, so an empty string set in
        // code is dropped on output.
        if (Asserter.isNotNullAndNotEmpty(notBefore)) {
            currentNode.setAttributeNS(null, ATTR_NOT_BEFORE, notBefore);
        }

        if (Asserter.isNotNullAndNotEmpty(notOnOrAfter)) {
            currentNode.setAttributeNS(null, ATTR_NOT_ON_OR_AFTER, notOnOrAfter);
        }

        if (Asserter.isNotNullAndNotEmpty(recipient)) {
            currentNode.setAttributeNS(null, ATTR_RECIPIENT, recipient);
        }

        if (Asserter.isNotNullAndNotEmpty(inResponseTo)) {
            currentNode.setAttributeNS(null, ATTR_IN_RESPONSE_TO, inResponseTo);
        }

        if (Asserter.isNotNullAndNotEmpty(address)) {
            currentNode.setAttributeNS(null, ATTR_ADDRESS, address);
        }

    }

    /**
     * Lets StringType handle its part first; it currently reads no attributes.
     */
    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        super.unmarshalAttribute(element);

        // Fields are set only when the attribute is present, so an absent attribute leaves the
        // existing value, null by default, untouched.
        if (element.hasAttributeNS(null, ATTR_NOT_BEFORE)) {
            setNotBefore(element.getAttributeNS(null, ATTR_NOT_BEFORE));
        }

        if (element.hasAttributeNS(null, ATTR_NOT_ON_OR_AFTER)) {
            setNotOnOrAfter(element.getAttributeNS(null, ATTR_NOT_ON_OR_AFTER));
        }

        if (element.hasAttributeNS(null, ATTR_RECIPIENT)) {
            setRecipient(element.getAttributeNS(null, ATTR_RECIPIENT));
        }

        if (element.hasAttributeNS(null, ATTR_IN_RESPONSE_TO)) {
            setInResponseTo(element.getAttributeNS(null, ATTR_IN_RESPONSE_TO));
        }

        if (element.hasAttributeNS(null, ATTR_ADDRESS)) {
            setAddress(element.getAttributeNS(null, ATTR_ADDRESS));
        }

    }

    /**
     * Delegates to StringType, which ignores children, so any child elements are dropped and only
     * text content is kept.
     */
    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        super.unmarshalChild( parent, child, qName );
    }
}
