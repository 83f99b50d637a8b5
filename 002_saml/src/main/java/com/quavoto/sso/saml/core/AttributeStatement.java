/*
 * Models the SAML AttributeStatement element, which holds a list of plain and encrypted
 * attributes. Each hook first runs the Statement superclass hook, then handles this element's own
 * children: unmarshalChild routes Attribute and EncryptedAttribute children into one list, and
 * marshal writes that list after whatever the superclass emits.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

public class AttributeStatement extends Statement {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "AttributeStatement","saml");
    /**
     * <Attribute，EncryptedAttribute>
     * 可无限个
     */
    private List attributes;

    public AttributeStatement() {
        super();
        this.attributes = new ArrayList();
    }

    public List getAttributes() {
        return this.attributes;
    }

    public void setAttributes(List attributes) {
        this.attributes = attributes;
    }

    /**
     * Plain and encrypted attributes share one list, so their relative order is kept on output.
     */
    public void addAttribute(Attribute attribute) {
        this.attributes.add(attribute);
    }

    public void addEncryptedAttribute(EncryptedAttribute encryptedAttribute) {
        this.attributes.add(encryptedAttribute);
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        // The superclass writes its part first, so its output comes before the attribute children.
        super.marshal(document, currentNode);
        appendNotNullChildSAML(this.attributes,document,currentNode);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        super.unmarshalAttribute(element);
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // Every child is offered to the superclass before this class checks for the two attribute
        // kinds, so a child could be handled at both levels.
        super.unmarshalChild(parent, child, qName);
        if (Attribute.QNAME.equals(qName)) {
            Attribute attribute = new Attribute();
            attribute.unmarshal(child);
            addAttribute(attribute);
        } else if (EncryptedAttribute.QNAME.equals(qName)) {
            EncryptedAttribute encryptedAttribute = new EncryptedAttribute();
            encryptedAttribute.unmarshal(child);
            addEncryptedAttribute(encryptedAttribute);
        }
    }
}
