/*
 * Maps the SAML AuthnContext element between an object and a DOM tree. On output, marshal appends
 * the class reference, the declaration and the declaration reference under the current element in
 * that order, each only when set, and then appends the authenticating authorities. On input,
 * unmarshalChild builds the child object that matches each node's qualified name, has that object
 * unmarshal the node, and stores it. The three references hold one value each, while authorities
 * collect in a list.
 */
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
 * SAML Authentication context
 */
public class AuthnContext extends AbstractSAMLObject {

	/** Qualified Name for AuthnContext */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContext", "saml");
	
	/** AuthnContextClassRef. */
	private AuthnContextClassRef authnContextClassRef;
	
	/** AuthnContextDecl. */
	private AuthnContextDecl authnContextDecl;
	
	/** AuthnContextDeclRef. */
	private AuthnContextDeclRef authnContextDeclRef;

	/** AuthenticatingAuthorities */
	private List authenticatingAuthorities = new ArrayList();
	
	/**
	 * @return Returns the authnContextClassRef.
	 */
	public AuthnContextClassRef getAuthnContextClassRef() {
		return authnContextClassRef;
	}
	
	/**
	 * @param authnContextClassRef The authnContextClassRef to set.
	 */
	public void setAuthnContextClassRef(AuthnContextClassRef authnContextClassRef) {
		// Overwrites any earlier reference; marshal writes this child before the declaration and
		// the declaration reference.
		this.authnContextClassRef = authnContextClassRef;
	}
	
	/**
	 * @return Returns the authnContextDecl.
	 */
	public AuthnContextDecl getAuthnContextDecl() {
		return authnContextDecl;
	}
	
	/**
	 * @param authnContextDecl The authnContextDecl to set.
	 */
	public void setAuthnContextDecl(AuthnContextDecl authnContextDecl) {
		this.authnContextDecl = authnContextDecl;
	}
	
	/**
	 * @return Returns the authnContextDeclRef.
	 */
	public AuthnContextDeclRef getAuthnContextDeclRef() {
		return authnContextDeclRef;
	}
	
	/**
	 * @param authnContextDeclRef The authnContextDeclRef to set.
	 */
	public void setAuthnContextDeclRef(AuthnContextDeclRef authnContextDeclRef) {
		this.authnContextDeclRef = authnContextDeclRef;
	}
	
	/**
	 * @return Returns the authenticatingAuthorities.
	 */
	public List getAuthenticatingAuthorities() {
		// Returns the field itself rather than a copy, so entries the caller adds or removes are
		// what marshal later writes.
		return authenticatingAuthorities;
	}
	
	/**
	 * @param authenticatingAuthorities The authenticatingAuthorities to set.
	 */
	public void setAuthenticatingAuthorities(List authenticatingAuthorities) {
		// Swaps in the caller's list by reference; addAuthenticatingAuthority then appends to it,
		// so passing null makes later adds throw NullPointerException.
		this.authenticatingAuthorities = authenticatingAuthorities;
	}
	
	/**
	 * @param authenticatingAuthority The authenticatingAuthority to add.
	 */
	public void addAuthenticatingAuthority(AuthenticatingAuthority authenticatingAuthority) {
		// Nothing checks for duplicates, so adding the same authority twice stores it twice.
		this.authenticatingAuthorities.add(authenticatingAuthority);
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
		// Each single-valued child is appended only when set, so an unset one is simply absent
		// from the element.
		if (authnContextClassRef != null) {
			authnContextClassRef.appendNotNullChildSAML(document, currentNode);
		}
		if (authnContextDecl != null) {
			authnContextDecl.appendNotNullChildSAML(document, currentNode);
		}
		if (authnContextDeclRef != null) {
			authnContextDeclRef.appendNotNullChildSAML(document, currentNode);
		}
		
		// The authorities go last, after the three single children, through the inherited overload
		// that takes a list.
		appendNotNullChildSAML(authenticatingAuthorities, document, currentNode);
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalAttribute(org.w3c.dom.Element)
	 */
	public void unmarshalAttribute(Element element)
	                                               throws SAMLParseException {
		
	}
	
	/*
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#unmarshalChild(org.w3c.dom.Element,
	 *          org.w3c.dom.Node, SAMLQName)
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName)
	                                                                       throws SAMLParseException {
		// Dispatches on the child's qualified name; a name matching none of the four branches is
		// ignored.
		if (AuthnContextClassRef.QNAME.equals(qName)) {
			AuthnContextClassRef authnContextClassRef = new AuthnContextClassRef();
			authnContextClassRef.unmarshal(child);
			// A second AuthnContextClassRef child replaces the first, so only the last one read
			// survives.
			setAuthnContextClassRef(authnContextClassRef);
		}
		else if (AuthnContextDecl.QNAME.equals(qName)) {
			AuthnContextDecl authnContextDecl = new AuthnContextDecl();
			authnContextDecl.unmarshal(child);
			setAuthnContextDecl(authnContextDecl);
		}
		else if (AuthnContextDeclRef.QNAME.equals(qName)) {
			AuthnContextDeclRef authnContextDeclRef = new AuthnContextDeclRef();
			authnContextDeclRef.unmarshal(child);
			setAuthnContextDeclRef(authnContextDeclRef);
		}
		else if (AuthenticatingAuthority.QNAME.equals(qName)) {
			AuthenticatingAuthority authenticatingAuthority = new AuthenticatingAuthority();
			authenticatingAuthority.unmarshal(child);
			// Authorities accumulate instead of replacing: two AuthenticatingAuthority children
			// give a list of two, in reading order.
			addAuthenticatingAuthority(authenticatingAuthority);
		}
	}
}
