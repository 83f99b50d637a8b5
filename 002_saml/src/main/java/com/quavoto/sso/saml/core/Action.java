/*
 * Models the SAML assertion Action element: the text content is handled by StringType, and the
 * Namespace attribute is held in its own field. Marshalling writes the inherited content first and
 * then sets Namespace; unmarshalling reads the inherited attributes first and then Namespace.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.ActionNamespaceURI;

public class Action extends StringType implements ActionNamespaceURI {

    private static final String ATTR_NAMESPACE = "Namespace";
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "Action","saml");
    /**
     * Identifies the namespace.
     */
    private String namespace;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        super.marshal(document,currentNode);
        currentNode.setAttributeNS(null,ATTR_NAMESPACE,this.namespace);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        super.unmarshalAttribute(element);
        // The attribute is read without a hasAttributeNS check, so an element with no Namespace
        // gives the DOM's empty string here rather than null.
        setNamespace(element.getAttributeNS(null,ATTR_NAMESPACE));
    }
}
