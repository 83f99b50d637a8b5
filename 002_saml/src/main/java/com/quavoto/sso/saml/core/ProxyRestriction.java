/*
 * Models a SAML ProxyRestriction condition with an optional Count attribute and any number of
 * Audience children, on top of Condition's own marshalling and unmarshalling. The sentinel
 * DEF_UNSIGNEDNUMBER marks an absent Count both when reading and when writing.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

public class ProxyRestriction extends Condition {
	private static final String ATTR_COUNT = "Count";
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "ProxyRestriction", "saml");

	/**
	 * Starts at the sentinel so that a fresh object writes no Count attribute.
	 */
	private int count = DEF_UNSIGNEDNUMBER;
	/**
	 * Null until the first addAudience call or setAudiences; addAudience creates the list lazily.
	 */
	private List audiences;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List getAudiences() {
		return audiences;
	}

	public void setAudiences(List audiences) {
		this.audiences = audiences;
	}

	public void addAudience(Audience  audience) {
		if (audiences == null) {
			audiences = new ArrayList();
		}
		audiences.add(audience);
	}

	public SAMLQName getQName()	{
		return QNAME;
	}

	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		super.marshal(document, currentNode);
		// -1 means no Count attribute
		if (count != DEF_UNSIGNEDNUMBER) {
			currentNode.setAttributeNS(null, ATTR_COUNT, Integer.toString(count));
		}
		appendNotNullChildSAML(audiences, document, currentNode);
	}

	public void unmarshalAttribute(Element element) throws SAMLParseException {
		super.unmarshalAttribute(element);
		if (element.hasAttributeNS(null, ATTR_COUNT)) {
			// A non-numeric Count makes Integer.parseInt throw an unchecked NumberFormatException,
			// which is not wrapped in SAMLParseException.
			setCount(Integer.parseInt(element.getAttributeNS(null, ATTR_COUNT)));
		}
	}

	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Condition handles the child first; Audience children are then collected in document
		// order.
		super.unmarshalChild(parent, child, qName);
		if (Audience.QNAME.equals(qName)) {
			Audience audience = new Audience();
			audience.unmarshal(child);
			addAudience(audience);
		}
	}
}
