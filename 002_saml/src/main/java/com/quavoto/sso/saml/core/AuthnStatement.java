/*
 * Maps a SAML AuthnStatement between an object and a DOM element: three time and session
 * attributes kept as plain strings, plus optional SubjectLocality and AuthnContext children. Each
 * of marshal, unmarshalAttribute and unmarshalChild first calls the Statement version and then
 * handles this element's own parts. AuthnInstant is always written and read, while SessionIndex
 * and SessionNotOnOrAfter appear only when set or present. No value is parsed or checked for
 * format.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * SAML AuthnStatement, represent actual user login authentication.
 */
public class AuthnStatement extends Statement {
	
	/** AuthnInstant attribute name. */
	private static final String ATTR_AUTHN_INSTANT = "AuthnInstant";
	
	/** SessionIndex attribute name. */
	private static final String ATTR_SESSION_INDEX = "SessionIndex";
	
	/** SessionNotOnOrAfter attribute name. */
	private static final String ATTR_SESSION_NOT_ON_OR_AFTER = "SessionNotOnOrAfter";
	
	/** Qualified name for AuthnStatement. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement",
			"saml");
	
	/** AuthnInstant. */
	private String authnInstant;
	
	/** SessionIndex. */
	private String sessionIndex;
	
	/** SessionNotOnOrAfter. */
	private String sessionNotOnOrAfter;
	
	/** SubjectLocality. */
	private SubjectLocality subjectLocality;
	
	/** AuthnContext. */
	private AuthnContext authnContext;
	
	/**
	 * @return Returns the authnInstant.
	 */
	public String getAuthnInstant() {
		return authnInstant;
	}
	
	/**
	 * @param authnInstant The authnInstant to set.
	 */
	public void setAuthnInstant(String authnInstant) {
		// Stored as given with no date parsing; marshal writes it verbatim.
		this.authnInstant = authnInstant;
	}
	
	/**
	 * @return Returns the sessionIndex.
	 */
	public String getSessionIndex() {
		return sessionIndex;
	}
	
	/**
	 * @param sessionIndex The sessionIndex to set.
	 */
	public void setSessionIndex(String sessionIndex) {
		this.sessionIndex = sessionIndex;
	}
	
	/**
	 * @return Returns the sessionNotOnOrAfter.
	 */
	public String getSessionNotOnOrAfter() {
		return sessionNotOnOrAfter;
	}
	
	/**
	 * @param sessionNotOnOrAfter The sessionNotOnOrAfter to set.
	 */
	public void setSessionNotOnOrAfter(String sessionNotOnOrAfter) {
		this.sessionNotOnOrAfter = sessionNotOnOrAfter;
	}
	
	/**
	 * @return Returns the subjectLocality.
	 */
	public SubjectLocality getSubjectLocality() {
		return subjectLocality;
	}
	
	/**
	 * @param subjectLocality The subjectLocality to set.
	 */
	public void setSubjectLocality(SubjectLocality subjectLocality) {
		this.subjectLocality = subjectLocality;
	}
	
	/**
	 * @return Returns the authnContext.
	 */
	public AuthnContext getAuthnContext() {
		return authnContext;
	}
	
	/**
	 * @param authnContext The authnContext to set.
	 */
	public void setAuthnContext(AuthnContext authnContext) {
		this.authnContext = authnContext;
	}

	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#getQName()
	 */
	public SAMLQName getQName() {
		return QNAME;
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(org.w3c.dom.Document,
	 *          org.w3c.dom.Element)
	 */
	protected void marshal(Document document, Element currentNode)
	                                                                throws SAMLParseException {
		// Statement contributes its part before this class adds its own attributes and children.
		super.marshal(document, currentNode);
		
		// Written without any check, unlike the two optional attributes below.
		currentNode.setAttributeNS(null, ATTR_AUTHN_INSTANT, authnInstant);
		
		// Omitted unless Asserter.isNotNullAndNotEmpty accepts the value, so an unset index leaves
		// no attribute at all.
		if (Asserter.isNotNullAndNotEmpty(sessionIndex)) {
			currentNode.setAttributeNS(null, ATTR_SESSION_INDEX, sessionIndex);
		}
		if (Asserter.isNotNullAndNotEmpty(sessionNotOnOrAfter)) {
			currentNode.setAttributeNS(null, ATTR_SESSION_NOT_ON_OR_AFTER, sessionNotOnOrAfter);
		}
		// SubjectLocality is appended before AuthnContext, which fixes the order of these two
		// children in the output.
		if (subjectLocality != null) {
			subjectLocality.appendNotNullChildSAML(document, currentNode);
		}
		if (authnContext != null) {
			authnContext.appendNotNullChildSAML(document, currentNode);
		}
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element)
	                                               throws SAMLParseException {
		super.unmarshalAttribute(element);
		// Read unconditionally; DOM getAttributeNS returns an empty string when the attribute is
		// missing, so an absent AuthnInstant becomes "" and a later marshal writes
		// AuthnInstant="".
		setAuthnInstant(element.getAttributeNS(null, ATTR_AUTHN_INSTANT));
		
		// The hasAttributeNS guard keeps the field null when the attribute is absent, so marshal
		// omits it again on a round trip.
		if (element.hasAttributeNS(null, ATTR_SESSION_INDEX)) {
			setSessionIndex(element.getAttributeNS(null, ATTR_SESSION_INDEX));
		}
		if (element.hasAttributeNS(null, ATTR_SESSION_NOT_ON_OR_AFTER)) {
			setSessionNotOnOrAfter(element.getAttributeNS(null, ATTR_SESSION_NOT_ON_OR_AFTER));
		}
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *          org.w3c.dom.Node, SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName)
	                                                                       throws SAMLParseException {
		// Every child is first offered to Statement, then matched against the two names below;
		// other names produce nothing here.
		super.unmarshalChild(parent, child, qName);
		if (SubjectLocality.QNAME.equals(qName)) {
			SubjectLocality subjectLocality = new SubjectLocality();
			subjectLocality.unmarshal(child);
			setSubjectLocality(subjectLocality);
		}
		else if (AuthnContext.QNAME.equals(qName)) {
			AuthnContext authnContext = new AuthnContext();
			authnContext.unmarshal(child);
			// A later child with the same name replaces the earlier one, so only the last
			// SubjectLocality or AuthnContext is kept.
			setAuthnContext(authnContext);
		}
	}
}
