package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the java reflection of the complexType Subject.
 *
 */
public class Subject extends AbstractSAMLObject {

    /** Element Name: Subject. */
    public static final SAMLQName QNAME = new SAMLQName(
        "urn:oasis:names:tc:SAML:2.0:assertion", "Subject", "saml"
    );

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

    /**
     * SubjectConfirmation elements.
     */
    private List subjectConfirmations = new ArrayList<>();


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
        // The three identifier kinds are mutually exclusive: setting one clears the other two, so
        // at most one is ever held.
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
     * Get SubjectConfirmation object.
     *
     * @return SubjectConfirmation object
     */
    public List getSubjectConfirmations() {
        // The live list is returned, so changes by the caller alter what marshal writes.
        return subjectConfirmations;
    }

    /**
     * Set SubjectConfirmation objects.
     *
     * @param subjectConfirmations SubjectConfirmation objects
     */
    public void setSubjectConfirmations(List subjectConfirmations) {
        // The given list is stored as is; passing null makes a later addSubjectConfirmation or
        // marshal depend on how null is handled.
        this.subjectConfirmations = subjectConfirmations;
    }

    /**
     * Add SubjectConfirmation object.
     *
     * @param subjectConfirmation SubjectConfirmation object
     */
    public void addSubjectConfirmation(SubjectConfirmation subjectConfirmation) {
        subjectConfirmations.add(subjectConfirmation);
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    /**
     * Output order is identifier first, then confirmations, whatever order the setters were called
     * in.
     */
    @Override
    protected void marshal(Document document, Element currentNode) throws SAMLParseException {
        // Because the setters keep only one identifier, at most one of these three blocks writes
        // anything.
        if (baseID !=null) {
            baseID.appendNotNullChildSAML(document, currentNode);
        }

        if (nameID !=null) {
            nameID.appendNotNullChildSAML(document, currentNode);
        }

        if (encryptedID !=null) {
            encryptedID.appendNotNullChildSAML(document, currentNode);
        }

        appendNotNullChildSAML(subjectConfirmations, document, currentNode);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {

    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // If a document carries several identifier elements, each one clears the earlier, so only
        // the last is kept.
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
        } else if (SubjectConfirmation.QNAME.equals(qName)) {
            SubjectConfirmation subjectConfirmation = new SubjectConfirmation();
            subjectConfirmation.unmarshal(child);
            // Children with any other name are skipped without error.
            addSubjectConfirmation(subjectConfirmation);
        }
    }
}
