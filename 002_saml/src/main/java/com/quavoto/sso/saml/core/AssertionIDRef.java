/*
 * Models the SAML AssertionIDRef element, whose only content is an ID string stored verbatim.
 * marshal emits it as one text node, and unmarshal(Text) stores the text. There are no attributes
 * or children.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

public class AssertionIDRef extends AbstractSAMLObject {
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "AssertionIDRef","saml");
    /**
     * NCName数据
     */
    private String data;

    public AssertionIDRef() {
        super();
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        // A null value produces an empty element with no text node.
        if (this.data == null)return ;
        Text text = document.createTextNode(data);
        currentNode.appendChild(text);
    }

    @Override
    public void unmarshal(Text text) throws SAMLParseException {
        // The text is stored as given: it is not trimmed the way AnyURIType values are, and the
        // parent's text handling is not called.
        setData(text.getData());
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
    }
}
