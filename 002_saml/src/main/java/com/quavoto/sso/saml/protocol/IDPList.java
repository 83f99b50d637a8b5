package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * IDPList element of the SAML 2.0 protocol namespace; no entries are kept, so it is written empty
 * and its content is ignored when read.
 */
public class IDPList extends AbstractSAMLObject {

	/** QName QNAME*/
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "IDPList", "samlp");

	/**
	 * IDPList()
	 */
	public IDPList() {

		// An IDPList carries no state, so every instance is equivalent and nothing needs setting
		// up before marshalling.
		super();
	}

	/** getQName()
	 * @see com.quavoto.sso.saml.SAMLObject#getQName()
	 */
	public SAMLQName getQName() {

		// Since marshal adds nothing and both unmarshal hooks are empty, any child content of a
		// read IDPList is dropped, and writing always gives an empty element.
		return QNAME;
	}

	/** marshal(Document, Element)
	 * @see com.quavoto.sso.saml.AbstractSAMLObject#marshal(Document, Element)
	 */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
	}

	/** unmarshalAttribute(Element)
	 * @see com.quavoto.sso.saml.SAMLObject#unmarshalAttribute(Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
	}

	/** unmarshalChild(Element, Node, SAMLQName)
	 * @see com.quavoto.sso.saml.SAMLObject#unmarshalChild(Element, Node, SAMLQName)
	 */
	public void unmarshalChild(Element parentElement, Node element, SAMLQName qName) throws SAMLParseException {
	}
}
