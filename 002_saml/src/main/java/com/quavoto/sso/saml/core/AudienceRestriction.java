/*
 * Models the SAML AudienceRestriction condition, which holds a list of Audience URIs. marshal runs
 * the Condition superclass output first and then writes the audiences in list order.
 * unmarshalChild collects Audience children only and, unlike AttributeStatement, does not pass
 * children on to the superclass.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

public class AudienceRestriction extends Condition {

    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "AudienceRestriction","saml");
    /**
     * Audience
     * anyURI
     * 无限个
     */
    private List audiences;

    public AudienceRestriction() {
        super();
        // The list starts empty so that addAudience and marshal can be used straight after
        // construction.
        this.audiences = new ArrayList();
    }

    public List getAudiences() {
        return this.audiences;
    }

    public void setAudiences(List audiences) {
        this.audiences = audiences;
    }

    public void addAudience(Audience audience) {
        this.audiences.add(audience);
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        super.marshal(document, currentNode);
        appendNotNullChildSAML(this.audiences,document,currentNode);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        super.unmarshalAttribute(element);
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // Children other than Audience are skipped. For example, a restriction listing two
        // audiences yields a two-element list, in document order.
        if (Audience.QNAME.equals(qName)) {
            Audience audience = new Audience();
            audience.unmarshal(child);
            addAudience(audience);
        }
    }
}
