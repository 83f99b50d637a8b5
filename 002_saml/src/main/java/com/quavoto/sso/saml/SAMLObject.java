/*
 * Common contract for SAML elements: each is serializable, reports its qualified name, parses
 * itself from a node, document, stream or reader, and builds a fresh DOM document from its current
 * state.
 */
package com.quavoto.sso.saml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;

public interface SAMLObject extends Serializable {
	public final static String ID_ATTR_NM = "ID";
	public final static int DEF_UNSIGNEDNUMBER = -1; 
	public final static String SAML_VERSION = "2.0";
	
	public SAMLQName getQName();
	
	/**
	 * @see SAMLObjectFactory
	 */
	public void unmarshal(Node node) throws SAMLParseException;
	
	public void unmarshal(Document document) throws SAMLParseException;
	
	public void unmarshal(InputStream in) throws SAMLParseException;
	
	public void unmarshal(Reader in) throws SAMLParseException;
	
	/**
	 * generation SAMLObject to Document instance
	 */
	public Document marshal() throws SAMLParseException;
}
