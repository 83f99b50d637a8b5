/*
 * Abstract base for the SAML 2.0 assertion Statement element. It reports the Statement qualified
 * name, and its marshalling hooks do nothing, so it writes no attributes or content and ignores
 * whatever it reads.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * type: Statement.
 *
 */
public abstract class Statement extends AbstractSAMLObject {

    /** Element Name: Statement. */
    public static final SAMLQName QNAME = new SAMLQName(
        "urn:oasis:names:tc:SAML:2.0:assertion", "Statement", "saml"
    );

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    /**
     * Adds nothing to currentNode, so the element is written empty unless a subclass overrides
     * this.
     */
    @Override
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {

    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {

    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {

    }

}
