package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.util.ArrayList;
import java.util.List;

/**
 * SAML Conditions
 */
public class Conditions extends AbstractSAMLObject {

	/** NotBefore attribute name. */
	private static final String ATTR_NOT_BEFORE = "NotBefore";

	/** NotOnOrAfter attribute name. */
	private static final String ATTR_NOT_ON_OR_AFTER = "NotOnOrAfter";

	/** Qualified name for Conditions. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "Conditions", "saml");

	/** NotBefore. */
	private String notBefore;

	/** NotOnOrAfter. */
	private String notOnOrAfter;

	/** Condition's. */
	private List conditions = new ArrayList();

	/**
	 * @return Returns the notBefore.
	 */
	public String getNotBefore() {
		return notBefore;
	}

	/**
	 * @param notBefore
	 *            The notBefore to set.
	 */
	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	/**
	 * @return Returns the notOnOrAfter.
	 */
	public String getNotOnOrAfter() {
		return notOnOrAfter;
	}

	/**
	 * @param notOnOrAfter
	 *            The notOnOrAfter to set.
	 */
	public void setNotOnOrAfter(String notOnOrAfter) {
		this.notOnOrAfter = notOnOrAfter;
	}

	/**
	 * @return Returns the conditions.
	 */
	public List getConditions() {
		return conditions;
	}

	/**
	 * @param conditions
	 *            The conditions to set.
	 */
	public void setConditions(List conditions) {
		this.conditions = conditions;
	}

	/**
	 * @param condition
	 *            The condition to add.
	 */
	public void addCondition(Condition condition) {
		// All add methods put items into one list, so mixed condition types are written back in
		// the order they were added.
		this.conditions.add(condition);
	}

	/**
	 * @param audienceRestriction
	 *            The audienceRestriction to add.
	 */
	public void addAudienceRestriction(AudienceRestriction audienceRestriction) {
		this.conditions.add(audienceRestriction);
	}

	/**
	 * @param oneTimeUse
	 *            The oneTimeUse to add.
	 */
	public void addOneTimeUse(OneTimeUse oneTimeUse) {
		this.conditions.add(oneTimeUse);
	}

	/**
	 * @param proxyRestriction
	 *            The proxyRestriction to add.
	 */
	public void addProxyRestriction(ProxyRestriction proxyRestriction) {
		this.conditions.add(proxyRestriction);
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(org.w3c.dom.Document,
	 *      org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Attributes are written only when non-null and non-empty; an empty string is dropped
		// rather than written as an empty attribute.
		if (Asserter.isNotNullAndNotEmpty(notBefore)) {
			currentNode.setAttributeNS(null, ATTR_NOT_BEFORE, notBefore);
		}
		if (Asserter.isNotNullAndNotEmpty(notOnOrAfter)) {
			currentNode.setAttributeNS(null, ATTR_NOT_ON_OR_AFTER, notOnOrAfter);
		}
		// Each listed condition writes its own element; an empty list leaves Conditions with no
		// children.
		appendNotNullChildSAML(conditions, document, currentNode);
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Absent attributes leave the fields unchanged instead of clearing them to null.
		if (element.hasAttributeNS(null, ATTR_NOT_BEFORE)) {
			setNotBefore(element.getAttributeNS(null, ATTR_NOT_BEFORE));
		}
		if (element.hasAttributeNS(null, ATTR_NOT_ON_OR_AFTER)) {
			setNotOnOrAfter(element.getAttributeNS(null, ATTR_NOT_ON_OR_AFTER));
		}
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *      org.w3c.dom.Node, SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// Only AudienceRestriction, OneTimeUse and ProxyRestriction children are recognised; other
		// condition elements are skipped without an error.
		if (AudienceRestriction.QNAME.equals(qName)) {
			AudienceRestriction audienceRestriction = new AudienceRestriction();
			audienceRestriction.unmarshal(child);
			addAudienceRestriction(audienceRestriction);
		} else if (OneTimeUse.QNAME.equals(qName)) {
			OneTimeUse oneTimeUse = new OneTimeUse();
			oneTimeUse.unmarshal(child);
			addOneTimeUse(oneTimeUse);
		} else if (ProxyRestriction.QNAME.equals(qName)) {
			ProxyRestriction proxyRestriction = new ProxyRestriction();
			proxyRestriction.unmarshal(child);
			addProxyRestriction(proxyRestriction);
		}
	}
}
