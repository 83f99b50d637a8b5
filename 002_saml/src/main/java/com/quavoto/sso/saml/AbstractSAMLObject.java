/*
 * Base class that turns a SAML object into a DOM tree and fills one back in from XML. marshal()
 * builds a document whose root element comes from getQName(), then lets the subclass's
 * marshal(Document, Element) add content. appendNotNullChildSAML nests child objects the same way
 * under a parent element. Parsing runs from a stream, reader or InputSource down through a
 * Document to unmarshal(Element), which passes attributes to unmarshalAttribute, each child
 * element to unmarshalChild and text to unmarshal(Text).
 */
package com.quavoto.sso.saml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.schema.SAMLSchema;
import com.quavoto.sso.saml.schema.SAMLSchemaFactory;
import com.quavoto.sso.saml.util.SAMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;

public abstract class AbstractSAMLObject implements SAMLObject {

	/**
	 * With no schema passed in, the schema registered for getQName() is used. A schema is attached
	 * to the builder only when that schema asks for checking and loadSchema() returns one;
	 * otherwise a plain builder is made.
	 */
	private DocumentBuilder getDocumentBuilder(SAMLSchema samlSchema) throws SAXException, ParserConfigurationException {
		if(samlSchema == null)
			samlSchema = SAMLSchemaFactory.getSAMLSchema(getQName());
		
		
		DocumentBuilder builder = null;
		if(samlSchema.requireSchemaCheck()) {
			Schema schema = samlSchema.loadSchema();
			if(schema == null) {
				builder = SAMLUtil.createDocumentBuilder();
			} else {
				builder = SAMLUtil.createDocumentBuilder(schema);
			}
		} else {
			builder = SAMLUtil.createDocumentBuilder();
		}
		return builder;
	}
	
	public final Document marshal() throws SAMLParseException {
		try {
			SAMLSchema samlSchema = SAMLSchemaFactory.getSAMLSchema(getQName());
			
			DocumentBuilder builder = getDocumentBuilder(samlSchema);
			Document document = builder.newDocument();
			
			// The root element and its namespace declaration are added before the subclass hook
			// runs, so the hook can append children to it.
			Element element = createCurrentElement(document);
			document.appendChild(element);
			
			marshal(document, element);
			
			return document;
		} catch (SAXException e) {
			Logger.errorProc(e);
			throw new SAMLParseException(e);
		} catch (ParserConfigurationException e){
			Logger.errorProc(e);
			// A ParserConfigurationException means the builder itself could not be set up, so it
			// becomes an unchecked SSOFatalException rather than a parse error.
			throw new SSOFatalException(e);
		}
	} 
	
	protected abstract void marshal(Document document, Element current)  throws SAMLParseException;
	
	public abstract SAMLQName getQName();
	
	/**
	 * Builds the element for getQName() and declares its namespace on it. Prefix saml with local
	 * name Assertion gives element saml:Assertion carrying xmlns:saml, while an empty prefix gives
	 * Assertion carrying a default xmlns.
	 */
	private final Element createCurrentElement(Document document) {
		SAMLQName qname = getQName();
				
		String namespaceURI = qname.getNamespaceURI();
		String prefix = qname.getPrefix();
		
		String qualifiedName = qname.getQualifiedName();
		
		
		Element element = document.createElementNS(namespaceURI, qualifiedName);
		String xmlNSAttrName;
		if(prefix != null && !"".equals(prefix)) {
			xmlNSAttrName = "xmlns:" + prefix;
		} else {
			xmlNSAttrName = "xmlns";
		}
		element.setAttributeNS("http://www.w3.org/2000/xmlns/", xmlNSAttrName, namespaceURI);
		
		return element;
	}
	
	public final void appendNotNullChildSAML(List samlObjs, Document document, Element parent) throws SAMLParseException {
		if(samlObjs == null || samlObjs.size() == 0)
			return ;
		
		// Every list entry must be an AbstractSAMLObject, or toArray throws ArrayStoreException.
		// Null entries are skipped, and a null or empty list adds nothing.
		AbstractSAMLObject[] abstractSAMLObjects = (AbstractSAMLObject[])samlObjs.toArray(new AbstractSAMLObject[0]);
		for(int i = 0; i < abstractSAMLObjects.length; i ++) {
			if(abstractSAMLObjects[i] == null) continue;
			
			abstractSAMLObjects[i].appendNotNullChildSAML(document, parent);
		}
	}
	
	/**
	 * A null document or parent makes this a silent no-op; otherwise the child element is attached
	 * to the parent before the subclass fills it.
	 */
	public final void appendNotNullChildSAML(Document document, Element parent) throws SAMLParseException {
		if(document == null)
			return ;
		if(parent == null)
			return ;
		
		Element currentNode = createCurrentElement(document);
		parent.appendChild(currentNode);
		marshal(document, currentNode);
	}
	
	public final void unmarshal(InputStream in) throws SAMLParseException {
		unmarshal(new InputSource(in));
	}
	
	public final void unmarshal(Reader in) throws SAMLParseException {
		unmarshal(new InputSource(in));
	}
	
	public final void unmarshal(InputSource in) throws SAMLParseException {
		try {
			// Passing null makes the builder use the schema for this object's own qualified name.
			DocumentBuilder builder = getDocumentBuilder(null);
			Document document = builder.parse(in);
			unmarshal(document);
		} catch (SAXException e) {
			Logger.errorProc(e);
			throw new SAMLParseException(e);
		} catch (IOException e) {
			Logger.errorProc(e);
			throw new SAMLParseException(e);
		} catch (ParserConfigurationException e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		} 
	}
	
	public final void unmarshal(Document document) throws SAMLParseException {
		Element rootElement = document.getDocumentElement();
		unmarshal(rootElement);
	}
	
	/**
	 * Dispatches element and text nodes; other node types are only logged.
	 */
	public final void unmarshal(Node node) throws SAMLParseException {
		switch(node.getNodeType()) {
		case Node.ELEMENT_NODE:
			unmarshal((Element)node);
			
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			unmarshal((Text)node);
			
			break;
		default:
			Logger.warnProc("Unsupport processing : " + node.getNodeName());
		}
	}
	
	/**
	 * The default ignores text, and subclasses that hold character content override it. Whitespace
	 * text between child elements also arrives here when the parser keeps it.
	 */
	public void unmarshal(Text node) throws SAMLParseException {
		
	}
	
	public final void unmarshal(Element element) throws SAMLParseException {
		// Attributes are read first, then children in document order; comments and other node
		// kinds are only logged as warnings.
		unmarshalAttribute(element);
		NodeList nodeList = element.getChildNodes();
		
		int nodeCount = nodeList.getLength();
		SAMLQName qName = null;
		for(int i = 0; i < nodeCount; i ++) {
			Node node = nodeList.item(i);
			
			switch(node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// The child's prefix is kept in the name, but QName equality compares only
				// namespace URI and local part, so subclasses can match a child whatever its
				// prefix.
				qName = new SAMLQName(node.getNamespaceURI(), node.getLocalName(), node.getPrefix());
				unmarshalChild(element, nodeList.item(i), qName);
				
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				unmarshal((Text)node);
				
				break;
			default:
				Logger.warnProc("Unsupport processing : " + node.getNodeName());
			}
		}
	}
	
	public abstract void unmarshalAttribute(Element element) throws SAMLParseException;
	
	public abstract void unmarshalChild(Element element, Node node, SAMLQName qName) throws SAMLParseException;
}
