/*
 * Reads a classpath XML file that maps SAML element names to implementation classes and keeps that
 * mapping for SAMLObjectFactory. Construction parses the file at once. Among the root's child
 * elements, only an unprefixed SAMLObjects element in DEFAULT_NS is read, and each of its child
 * elements supplies a qName and a className attribute. Classes are loaded eagerly with the context
 * class loader, so a missing class fails at startup rather than at a later lookup.
 */
package com.quavoto.sso.saml;

import com.quavoto.com.util.Util;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.util.SAMLUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SAMLProtocolConfig {
	private final static String ATTR_CLASS_NAME = "className";
	private final static String ATTR_QNAME = "qName"; 
	
	static final String DEFAULT_NS = "http://www.tomatosystem.co.kr";
	
	static final String TAG_SAMLObjects = "SAMLObjects";
	
	private static final String SAML_PROTOCOL_CONFIG_FILE_PATH = "com/quavoto/sso/saml/saml_protocol_config.xml";
	
	/**
	 * Keyed by SAMLQName with an empty prefix, with SAMLObjectBean values.
	 */
	private Map samlObjects;
	
	class SAMLObjectBean {
		private SAMLQName qName;
		private String className;
		private Class samlObjectClass;
		
		public SAMLObjectBean() {
			
		}
		
		public SAMLQName getQName() {
			return qName;
		}
		
		public void setQName(SAMLQName qName) {
			this.qName = qName;
		}
		
		public String getClassName() {
			return className;
		}
		
		public void setClassName(String className) {
			this.className = className;
		}
		
		public void setSAMLObjectClass(Class samlObjectClass) {
			this.samlObjectClass = samlObjectClass;
		}
		
		public Class getSAMLObjectClass() {
			return samlObjectClass;
		}
	}
	
	SAMLProtocolConfig() {
		init();
	}
	
	void init() {
		Document document = null;
		
		InputStream in = null;
		try {
			Thread thread 			= Thread.currentThread();
			ClassLoader classLoader = thread.getContextClassLoader();
			
			in = classLoader.getResourceAsStream(SAML_PROTOCOL_CONFIG_FILE_PATH);			
			document = SAMLUtil.parse(in);
		} catch (Throwable t) {
			Logger.errorProc(t);
			throw new SSOFatalException(Util.stringMerge(new String[]{SAMLObjectFactory.class.getName(), " init fail : ", t.getMessage()}));	
		} finally {
			Util.release(in);
		}
		
		Element root = document.getDocumentElement();
		NodeList nodeList = root.getChildNodes();
		
		int nodeCnt = nodeList.getLength();
		for(int i = 0; i < nodeCnt; i ++) {
			Node node = nodeList.item(i);
			
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				processing((Element)node);
			}
		}
	}
	
	private void processing(Element element) {
		String namespaceURI = element.getNamespaceURI();
		// getNodeName returns the qualified name, so a prefixed SAMLObjects tag does not match.
		String nodeName = element.getNodeName();
		
		if(DEFAULT_NS.equals(namespaceURI) && TAG_SAMLObjects.equals(nodeName)) {
			processSAMLObjects(element);
		}
	}
	
	private void processSAMLObjects(Element element) {
		// The map is reset here, so a second SAMLObjects element replaces the first one's entries
		// rather than adding to them.
		if(samlObjects != null) {
			samlObjects.clear();
		} else {
			samlObjects = new HashMap();
		}
		
		NodeList nodeList = element.getChildNodes();
		
		int length = nodeList.getLength();
		
		Thread currentThread	  = Thread.currentThread();
		ClassLoader classLoader = currentThread.getContextClassLoader();
		
		try {
			for(int i = 0; i < length; i ++) {
				Node node 			 = nodeList.item(i);
				
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					Element samlObject = (Element)node;
					String tName = samlObject.getAttribute(ATTR_QNAME);
					String className = samlObject.getAttribute(ATTR_CLASS_NAME);
					
					if(tName == null || className == null) {
						throw new SSOFatalException("qName or className is null in " + SAML_PROTOCOL_CONFIG_FILE_PATH);
					}
					
					
					SAMLObjectBean samlObjectBean = new SAMLObjectBean();
					samlObjectBean.setClassName(className);
					samlObjectBean.setSAMLObjectClass(classLoader.loadClass(className));
					
					SAMLQName qName;
					// A prefixed name such as saml:Assertion resolves saml against the namespace
					// declarations in scope on the SAMLObjects element. An unprefixed name takes
					// that element's default namespace. In both cases the key is stored without a
					// prefix.
					if(tName.indexOf(":") > -1) {
						String[] names = tName.split("[:]");
						qName = new SAMLQName(element.lookupNamespaceURI(names[0]), names[1], "");
					} else {
						qName = new SAMLQName(element.lookupNamespaceURI(null), tName, "");
					}
					
					samlObjectBean.setQName(qName);
				
					// A repeated qName overwrites the earlier entry.
					samlObjects.put(qName, samlObjectBean);
				}
			}
		} catch (ClassNotFoundException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		}
	}
	
	/**
	 * Returns null for a name with no entry.
	 */
	public Class getSAMLObjectClass(SAMLQName qName) {
		SAMLObjectBean samlObjectBean = (SAMLObjectBean)samlObjects.get(qName);
		if(samlObjectBean == null)
			return null;
		return samlObjectBean.getSAMLObjectClass();
	}
	
	/**
	 * Loads the config once, so a bad mapping file shows up as an exception.
	 */
	public static void main(String[] args) {
		new SAMLProtocolConfig();
	}
}
