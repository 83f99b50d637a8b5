package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.ConfirmationURI;

/**
 * This is the java reflection of the complexType SubjectConfirmation.
 *
 */
public class SubjectConfirmation extends AbstractSAMLObject implements ConfirmationURI {

    /** Attribute Name: Method. */
    private static final String ATTR_METHOD = "Method";

    /** Element Name: SubjectConfirmation. */
    public static final SAMLQName QNAME = new SAMLQName(
        "urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmation", "saml"
    );

    /** Method attribute. */
    private String method;

    /** BaseID element. */
    private BaseID baseID;

    /**
     * NameID element.
     */
    private NameID nameID;

    /**
     * EncryptedID element.
     */
    private EncryptedID encryptedID;


    /** SubjectConfirmationData element. */
    private SubjectConfirmationData subjectConfirmationData;


    /**
     * Get Method attribute.
     *
     * @return method attribute
     */
    public String getMethod() {
        return method;
    }

    /**
     * Set Method attribute.
     *
     * @param method method attribute
     */
    public void setMethod( String method) {
        this.method = method;
    }


    /**
     * Get BaseID object.
     *
     * @return BaseID object
     */
    public BaseID getBaseID() {
        return baseID;
    }

    /**
     * Set BaseID object.
     *
     * @param baseID BaseID object
     */
    public void setBaseID(BaseID baseID) {
        // As in Subject, only one of BaseID, NameID and EncryptedID is held; each setter clears
        // the other two.
        this.baseID = baseID;
        nameID = null;
        encryptedID = null;
    }

    /**
     * Get NameID object.
     *
     * @return NameID object
     */
    public NameID getNameID() {
        return nameID;
    }

    /**
     * Set NameID object.
     *
     * @param nameID NameID object
     */
    public void setNameID( NameID nameID ) {
        this.nameID = nameID;
        baseID = null;
        encryptedID = null;
    }

    /**
     * Get EncryptedID object.
     *
     * @return EncryptedID object
     */
    public EncryptedID getEncryptedID() {
        return encryptedID;
    }

    /**
     * Set EncryptedID object.
     *
     * @param encryptedID EncryptedID object
     */
    public void setEncryptedID(EncryptedID encryptedID) {
        this.encryptedID = encryptedID;
        baseID = null;
        nameID = null;
    }

    /**
     * Get SubjectConfirmationData object.
     *
     * @return SubjectConfirmationData object
     */
    public SubjectConfirmationData getSubjectConfirmationData() {
        return subjectConfirmationData;
    }

    /**
     * Set SubjectConfirmationData object.
     *
     * @param subjectConfirmationData SubjectConfirmationData object
     */
    public void setSubjectConfirmationData(SubjectConfirmationData subjectConfirmationData) {
        this.subjectConfirmationData = subjectConfirmationData;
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
        // Method is written unconditionally, unlike the optional attributes elsewhere, so a null
        // method reaches setAttributeNS as null.
        currentNode.setAttributeNS(null, ATTR_METHOD, method);

        if (baseID !=null) {
            baseID.appendNotNullChildSAML(document, currentNode);
        }

        if (nameID !=null) {
            nameID.appendNotNullChildSAML(document, currentNode);
        }

        if (encryptedID !=null) {
            encryptedID.appendNotNullChildSAML(document, currentNode);
        }


        // Written after the identifier, so the identifier always precedes the data element
        // regardless of setter order.
        if (subjectConfirmationData !=null) {
            subjectConfirmationData.appendNotNullChildSAML(document, currentNode);
        }

    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        // getAttributeNS is called without a hasAttributeNS check; per DOM a missing attribute
        // yields an empty string, so method becomes "" rather than staying null.
        setMethod(element.getAttributeNS(null, ATTR_METHOD));
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // When several identifier elements appear, only the last survives because each setter
        // clears the others.
        if (BaseID.QNAME.equals(qName)) {
            BaseID baseID = new BaseID();
            baseID.unmarshal(child);
            setBaseID(baseID);
        } else if (NameID.QNAME.equals(qName)) {
            NameID nameID = new NameID();
            nameID.unmarshal(child);
            setNameID(nameID);
        } else if (EncryptedID.QNAME.equals(qName)) {
            EncryptedID encryptedID = new EncryptedID();
            encryptedID.unmarshal(child);
            setEncryptedID(encryptedID);
        } else if (SubjectConfirmationData.QNAME.equals(qName)) {
            SubjectConfirmationData subjectConfirmationData = new SubjectConfirmationData();
            subjectConfirmationData.unmarshal(child);
            setSubjectConfirmationData(subjectConfirmationData);
        }
    }
}
