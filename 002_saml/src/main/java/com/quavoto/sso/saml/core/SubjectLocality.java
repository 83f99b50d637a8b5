package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * This is the java reflection of the complexType SubjectLocality.
 *
 */
public class SubjectLocality extends AbstractSAMLObject {

    /** Attribute Name: DNSName. */
    private static final String ATTR_DNS_NAME = "DNSName";

    /** Attribute Name: Address. */
    private static final String ATTR_ADDRESS = "Address";

    /** Element Name: SubjectLocality. */
    public static final SAMLQName QNAME = new SAMLQName(
        "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectLocality", "saml"
    );

    /** Address attribute */
    private String address;

    /** DNSName attribute */
    private String dnsName;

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

    /**
     * Get DNSName attribute.
     *
     * @return DNSName attribute
     */
    public  String  getDNSName() {
        return dnsName;
    }

    /**
     * Set DNSName attribute.
     *
     * @param dnsName DNSName attribute
     */
    public void setDNSName(String  dnsName) {
        this.dnsName = dnsName;
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    /**
     * Marshall.
     *
     * @param document   parent document
     * @param currentNode current node
     * @throws SAMLParseException the SAML parse exception
     */
    @Override
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {
        // Empty or null values are omitted, so Address="" read in yields "" but is not written
        // back out.
        if (Asserter.isNotNullAndNotEmpty(address)) {
            currentNode.setAttributeNS(null, ATTR_ADDRESS, address);
        }

        if (Asserter.isNotNullAndNotEmpty(dnsName)) {
            currentNode.setAttributeNS(null, ATTR_DNS_NAME, dnsName);
        }
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        // The presence check keeps fields null for missing attributes; without it getAttributeNS
        // would set them to an empty string.
        if (element.hasAttributeNS(null, ATTR_ADDRESS)) {
            setAddress(element.getAttributeNS(null, ATTR_ADDRESS));
        }

        if (element.hasAttributeNS(null, ATTR_DNS_NAME)) {
            setDNSName(element.getAttributeNS(null, ATTR_DNS_NAME));
        }
    }

    /**
     * SubjectLocality has no child elements; any present are ignored.
     */
    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {

    }

}
