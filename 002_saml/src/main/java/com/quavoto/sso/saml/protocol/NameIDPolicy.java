/*
 * Holds the samlp NameIDPolicy settings of a request (the name identifier Format, the
 * SPNameQualifier and the AllowCreate flag) and converts them to and from the attributes of a DOM
 * element. marshal writes the two string attributes only when they pass the Asserter check and
 * writes AllowCreate in every case. unmarshalAttribute reads back whichever attributes exist and
 * leaves the other fields untouched. The element has no children, so unmarshalChild ignores
 * whatever it is given.
 */
package com.quavoto.sso.saml.protocol;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.NameIdentifierFormatURI;

public class NameIDPolicy extends AbstractSAMLObject implements NameIdentifierFormatURI {
    // ===================================================================
    // ====================
    // Attributes
    // =========================================
    // ===================================================================
    // ====================

    /** Attribute 'AllowCreate' name*/
    private static final String ATTR_ALLOW_CREATE = "AllowCreate";

    /** Attribute 'SPNameQualifier' name*/
    private static final String ATTR_SP_NAME_QUALIFIER = "SPNameQualifier";

    /** Attribute 'Format' name*/
    private static final String ATTR_FORMAT = "Format";
    /**
     * Qualified name that getQName returns for this element in the SAML protocol namespace.
     */
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "NameIDPolicy", "samlp");
    
    // ===================================================================
    // ====================
    // Fields
    // =========================================
    // ===================================================================
    // ====================

    /** Attribute 'Format' value*/
    private String format;

    /** Attribute 'SPNameQualifier' value*/
    private String spNameQualifier;

    /** Attribute 'AllowCreate' value*/
    private boolean allowCreate;

    // ===================================================================
    // ==================
    // Constructor
    // ===========================================
    // ===================================================================
    // ==================

    /**
     * NameIDPolicy()
     */
    public NameIDPolicy() {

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
     * @return returns format value.
     */
    public String getFormat() {

        return format;
    }

    /**
     * 
     * @param format set format value.
     */
    public void setFormat(String format) {

        // The value is stored exactly as given, null included; marshal decides whether it is
        // written.
        this.format = format;
    }

    /**
     * 
     * @return returns sPNameQualifier value.
     */
    public String getSPNameQualifier() {

        return spNameQualifier;
    }

    /**
     * 
     * @param nameQualifier set sPNameQualifier value.
     */
    public void setSPNameQualifier(String nameQualifier) {

        spNameQualifier = nameQualifier;
    }

    /**
     * 
     * @return returns allowCreate value.
     */
    public boolean isAllowCreate() {

        return allowCreate;
    }

    /**
     * 
     * @param allowCreate set allowCreate value.
     */
    public void setAllowCreate(boolean allowCreate) {

        this.allowCreate = allowCreate;
    }

    /** getQName()
     * @see com.quavoto.sso.saml.SAMLObject#getQName()
     */
    public SAMLQName getQName() {

        return QNAME;
    }

    /** marshal(Document, Element)
     * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(Document, Element)
     */
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {

        // Format is written only when the Asserter check accepts it. The same check guards
        // SPNameQualifier below, so both string attributes are optional in the output.
        if (Asserter.isNotNullAndNotEmpty(format)) {
            currentNode.setAttributeNS(null, ATTR_FORMAT, format);
        }
        if (Asserter.isNotNullAndNotEmpty(spNameQualifier)) {
            currentNode.setAttributeNS(null, ATTR_SP_NAME_QUALIFIER, spNameQualifier);
        }
        // AllowCreate is emitted in every case through Boolean.toString. A policy whose flag was
        // never set therefore still serializes AllowCreate="false", and only the texts true and
        // false can appear.
        currentNode.setAttributeNS(null, ATTR_ALLOW_CREATE, Boolean.toString(allowCreate));
    }

    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        // Each attribute is read only if it is present. A missing one keeps the current field
        // value (null for the strings, false for the flag on a new object) instead of being reset.
        if (element.hasAttributeNS(null, ATTR_FORMAT)) {
            setFormat(element.getAttributeNS(null, ATTR_FORMAT));
        }
        if (element.hasAttributeNS(null, ATTR_SP_NAME_QUALIFIER)) {
            setSPNameQualifier(element.getAttributeNS(null, ATTR_SP_NAME_QUALIFIER));
        }
        if (element.hasAttributeNS(null, ATTR_ALLOW_CREATE)) {
            // Boolean.valueOf accepts true in any letter case. Any other text, for example "1" or
            // "yes", yields false without raising an error.
            setAllowCreate((Boolean.valueOf(element.getAttributeNS(null, ATTR_ALLOW_CREATE)))
                    .booleanValue());
        }
    }

    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // NameIDPolicy has no child elements, so any child node passed in is ignored.
        return;
    }
}
