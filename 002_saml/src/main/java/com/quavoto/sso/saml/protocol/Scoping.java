package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/**
 * Scoping element: an optional ProxyCount attribute, an optional IDPList and any number of
 * RequesterID children.
 */
public class Scoping extends AbstractSAMLObject {
  
    /** Attribute 'ProxyCount' name*/
    private static final String ATTR_PROXY_COUNT = "ProxyCount";
    
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "Scoping", "samlp");
    
    /** Attribute 'ProxyCount' value; -1 when absent*/
    private int proxyCount = DEF_UNSIGNEDNUMBER;

    /** IDPList*/
    private IDPList idpList;

    /** RequesterIDs list*/
    private List requesterIDs;

    
    // ===================================================================
    // ==================
    // Constructor
    // ===========================================
    // ===================================================================
    // ==================

    /**
     * Scoping()
     */
    public Scoping() {

        super();
        requesterIDs = new ArrayList();
    }

    // ===================================================================
    // ==================
    // getter / setter
    // =========================================
    // ===================================================================
    // ==================

    /**
     * 
     * @return returns proxyCount value.
     */
    public int getProxyCount() {

        return proxyCount;
    }

    /**
     * 
     * @param proxyCount set proxyCount value.
     */
    public void setProxyCount(int proxyCount) {

        this.proxyCount = proxyCount;
    }

    /**
     * 
     * @return returns idpList value.
     */
    public IDPList getIDPList() {

        return idpList;
    }

    /**
     * 
     * @param idpList set idpList value.
     */
    public void setIDPList(IDPList idpList) {

        this.idpList = idpList;
    }

    /**
     * 
     * @return returns requesterIDs list.
     */
    public List getRequesterIDs() {

        return requesterIDs;
    }

    /**
     * 
     * @param requesterIDs set RequesterID's list
     */
    public void setRequesterIDs(List requesterIDs) {

        this.requesterIDs = requesterIDs;
    }

    /**
     * 
     * @param requesterID set RequesterID's item
     */
    public void addRequestID(RequesterID requesterID) {

        this.requesterIDs.add(requesterID);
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
    protected void marshal(Document dom, Element element) throws SAMLParseException {

        // ProxyCount is written when zero or more; zero allows no proxying. Negative values are left out.
        if (proxyCount >= 0) {
            element.setAttributeNS(null, ATTR_PROXY_COUNT, Integer.toString(proxyCount));
        }

        // IDPList comes before the RequesterIDs, and this call order sets the child order.
        if (idpList != null) {
            idpList.appendNotNullChildSAML(dom, element);
        }

        appendNotNullChildSAML(requesterIDs, dom, element);
    }

    /** unmarshalAttribute(Element)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
     */
    public void unmarshalAttribute(Element element) throws SAMLParseException {

        if (element.hasAttributeNS(null, ATTR_PROXY_COUNT)) {
            // A non-numeric value throws NumberFormatException, which is not a SAMLParseException.
            setProxyCount(Integer.parseInt(element.getAttributeNS(null, ATTR_PROXY_COUNT)));
        }
    }

    /** unmarshalChild(Element, Node, SAMLQName)
     * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
     */
    public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {

        // IDPList
        if (IDPList.QNAME.equals(qName)) {
            // A later IDPList replaces an earlier one; RequesterIDs instead accumulate in the
            // list.
            IDPList idpList = new IDPList();
            idpList.unmarshal(element);
            setIDPList(idpList);
        }

        // RequesterID
        else if (RequesterID.QNAME.equals(qName)) {
            RequesterID requesterID = new RequesterID();
            requesterID.unmarshal(element);
            addRequestID(requesterID);
        }
    }
}
