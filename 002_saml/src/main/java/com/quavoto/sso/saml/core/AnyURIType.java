/*
 * Base class for SAML elements whose whole content is one anyURI text value. Subclasses supply
 * only their qualified name. The value is trimmed when it is set, written back as a single text
 * node, and read from text; attributes and child elements are ignored.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public abstract class AnyURIType extends AbstractSAMLObject {

    /**
     * URI数据
     * anyURI
     */
    private String uri;

    public AnyURIType() {
        super();
    }

    public void setURI(String uri) {
        // Surrounding whitespace is removed on every set, including during unmarshalling. For
        // example, "  urn:a  " is stored as "urn:a".
        if (uri != null)uri = uri.trim();
        this.uri = uri;
    }

    public String getURI() {
        return this.uri;
    }

    @Override
    public abstract SAMLQName getQName();

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        // With no URI set, no text node is added and the element is written empty.
        if (this.uri == null)return ;
        Text text = document.createTextNode(uri);
        currentNode.appendChild(text);
    }

    @Override
    public void unmarshal(Text text) throws SAMLParseException {
        // The parent's text handling runs first, then the data goes through setURI so that parsed
        // values are trimmed too.
        super.unmarshal(text);
        setURI(text.getData());
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
    }
}
