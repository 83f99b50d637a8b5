/*
 * Abstract base for SAML elements whose content is one text value, with the qualified name left to
 * subclasses. Parsed text passes through setData and is trimmed there, and marshal writes that
 * value back as a text child. Attributes and child elements are ignored at this level.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * type: StringType.
 *
 */
public abstract class StringType extends AbstractSAMLObject {

    private String data;

    /**
     * Trims whitespace at both ends before storing, so "  abc\n" becomes "abc"; null is stored as
     * is.
     */
    public void setData(String data) {
        if (data!=null) {
            data = data.trim();
        }
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public abstract SAMLQName getQName();

    /**
     * Marshall.
     *
     * @param document   parent document
     * @param currentNode current node
     * @throws SAMLParseException the SAML parse exception
     */
    @Override
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {
        // Text is appended only when Asserter.isNotNullAndNotEmpty accepts data; otherwise the
        // element is written with no content.
        if (Asserter.isNotNullAndNotEmpty(data)) {
            Text text = document.createTextNode(data);
            currentNode.appendChild(text);
        }
    }

    @Override
    public void unmarshal(Text text) throws SAMLParseException {
        // Base handling runs first; the text then goes through setData, so parsed values are
        // trimmed the same way as values set in code.
        super.unmarshal(text);
        setData(text.getData());
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {

    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {

    }
}
