/*
 * Turns raw SAML XML into the matching SAMLObject subclass. Every input form is narrowed step by
 * step to the root element. The root's namespace and local name are looked up in a shared
 * SAMLProtocolConfig to find the class to create, and the new object then parses the node itself.
 * The mapping is static, so all instances share it, and init() replaces it.
 */
package com.quavoto.sso.saml;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.util.SAMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

public class SAMLObjectFactory {
	private static SAMLProtocolConfig config;
	
	/**
	 * The mapping is built only on first use; later instances reuse it.
	 */
	public SAMLObjectFactory() {
		if(config == null)
			init();
	}
	
	public static void init() {
		Logger.debugProc(SAMLObjectFactory.class.getName() + " initializing...");
		config = new SAMLProtocolConfig();
		Logger.debugProc(SAMLObjectFactory.class.getName() + " initialized");
	}
	
	public SAMLObject getSAMLObject(String samlBody) throws SAMLParseException {
		StringReader reader = new StringReader(samlBody);
		return getSAMLObject(reader);
	}
	
	public SAMLObject getSAMLObject(byte[] samlBody) throws SAMLParseException {
		ByteArrayInputStream in = new ByteArrayInputStream(samlBody);
		return getSAMLObject(in);
	}
	
	public SAMLObject getSAMLObject(InputStream in) throws SAMLParseException {
		return getSAMLObject(new InputSource(in));
	}
	
	public SAMLObject getSAMLObject(Reader in) throws SAMLParseException {
		return getSAMLObject(new InputSource(in));
	}
	
	/**
	 * Unlike AbstractSAMLObject.unmarshal, read and parse failures here surface as an unchecked
	 * SSOFatalException, not as SAMLParseException.
	 */
	public SAMLObject getSAMLObject(InputSource in) throws SAMLParseException {
		try {
			Document document = SAMLUtil.parse(in);
			return getSAMLObject(document);
		} catch (ParserConfigurationException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		} catch (SAXException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		} catch (IOException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		} 
	}
	
	public SAMLObject getSAMLObject(Document document) throws SAMLParseException {
		Element rootElement = document.getDocumentElement();
		return getSAMLObject(rootElement);
	}
	
	public SAMLObject getSAMLObject(Element element) throws SAMLParseException {
		// element name
		String namespaceURI = element.getNamespaceURI();
		String prefix = element.getPrefix();
		String localName = element.getLocalName();
		prefix = prefix == null ? "" : prefix;
		SAMLQName qname = new SAMLQName(namespaceURI, localName, prefix);
		
		return getSAMLObject(element, qname);
	}
	
	public SAMLObject getSAMLObject(Node node, SAMLQName qname) throws SAMLParseException {
		// The lookup works for any prefix, because QName equality ignores the prefix and the
		// config stores names with an empty one. An unknown name raises SAMLParseException.
		Class samlObjectClass = config.getSAMLObjectClass(qname);
		if(samlObjectClass == null)
			throw new SAMLParseException("Not Support Tag : " + qname);
	
		SAMLObject samlObject = null;
		try {
			// The mapped class needs an accessible no-argument constructor; otherwise the
			// reflection errors become SSOFatalException.
			samlObject = (SAMLObject)samlObjectClass.newInstance();
			samlObject.unmarshal(node);
			return samlObject;
		} catch (InstantiationException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		} catch (IllegalAccessException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		}
	}
}
