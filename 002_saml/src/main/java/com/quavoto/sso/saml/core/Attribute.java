/*
 * Models a SAML Attribute element: a required Name, optional NameFormat and FriendlyName, and any
 * number of AttributeValue children. Unmarshalling reads the attributes with presence checks on
 * the optional ones, then collects AttributeValue children in document order. Marshalling writes
 * Name, writes the optional attributes only when they have text, then writes the values in list
 * order.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.NameFormatURI;

import java.util.ArrayList;
import java.util.List;

public class Attribute extends AbstractSAMLObject implements NameFormatURI {

    private static final String ATTR_NAME = "Name";
    private static final String ATTR_NAME_FORMAT = "NameFormat";
    private static final String ATTR_FRIENDLY_NAME = "FriendlyName";
    public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion",
            "Attribute","saml");
    /**
     * 名称
     */
    private String name;
    /**
     * 名称格式
     */
    private String nameFormat;
    /**
     * 友好名称
     */
    private String friendlyName;
    /**
     * AttributeValue 可无数个数
     */
    private List attributeValues;

    /**
     * The values list is created up front so that addAttributeValue and clearAttributeValues work
     * on a new instance.
     */
    public Attribute() {
        super();
        this.attributeValues = new ArrayList();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameFormat() {
        return this.nameFormat;
    }

    public void setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public List getAttributeValues() {
        return this.attributeValues;
    }

    public void setAttributeValues(List attributeValues) {
        this.attributeValues = attributeValues;
    }

    public void addAttributeValue(AttributeValue attributeValue) {
        this.attributeValues.add(attributeValue);
    }

    /**
     * Removes the values in place, so any caller holding the list returned by getAttributeValues
     * sees it become empty.
     */
    public void clearAttributeValues() {
        this.attributeValues.clear();
    }

    @Override
    public SAMLQName getQName() {
        return QNAME;
    }

    @Override
    protected void marshal(Document document ,Element currentNode ) throws SAMLParseException {
        // Name is always written. The optional attributes that follow are left out when they are
        // null or empty, so an unset FriendlyName produces no FriendlyName="" in the output.
        currentNode.setAttributeNS(null,ATTR_NAME,this.name);
        if (Asserter.isNotNullAndNotEmpty(this.nameFormat))
            currentNode.setAttributeNS(null,ATTR_NAME_FORMAT,this.nameFormat);
        if (Asserter.isNotNullAndNotEmpty(this.friendlyName))
            currentNode.setAttributeNS(null,ATTR_FRIENDLY_NAME,this.friendlyName);
        appendNotNullChildSAML(this.attributeValues,document,currentNode);
    }

    @Override
    public void unmarshalAttribute(Element element) throws SAMLParseException {
        // Name is read unconditionally, so a missing Name becomes an empty string. The optional
        // attributes are read only when present, which leaves them null otherwise and keeps a
        // parse-then-marshal round trip from adding them.
        setName(element.getAttributeNS(null,ATTR_NAME));
        if (element.hasAttributeNS(null,ATTR_NAME_FORMAT))
            setNameFormat(element.getAttributeNS(null,ATTR_NAME_FORMAT));
        if (element.hasAttributeNS(null,ATTR_FRIENDLY_NAME))
            setFriendlyName(element.getAttributeNS(null,ATTR_FRIENDLY_NAME));
    }

    @Override
    public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
        // Only AttributeValue children are kept. For example, an Attribute with two AttributeValue
        // elements and one unknown element ends up with two values.
        if (AttributeValue.QNAME.equals(qName)) {
            AttributeValue attributeValue = new AttributeValue();
            attributeValue.unmarshal(child);
            addAttributeValue(attributeValue);
        }
    }
}
