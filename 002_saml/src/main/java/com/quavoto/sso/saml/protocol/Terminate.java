/*
 * Models the SAML protocol Terminate element, which has no content of its own. It reports its
 * qualified name, and its marshal and both unmarshal hooks do nothing.
 */
package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.schema.SAMLProtocolSchema;

public class Terminate extends AbstractSAMLObject
{
	public static final SAMLQName QNAME = new SAMLQName(SAMLProtocolSchema.URI_SAMLP,
		"Terminate", SAMLProtocolSchema.PREFIX_SAMLP);

	public Terminate()
	{
	}

	public SAMLQName getQName()
	{
		return QNAME;
	}

	protected void marshal(Document doc, Element currentNode) throws SAMLParseException
	{
	}

	/**
	 * Attributes and children on an incoming Terminate element are silently ignored rather than
	 * rejected.
	 */
	public void unmarshalAttribute(Element currentNode) throws SAMLParseException
	{
	}

	public void unmarshalChild(Element currentNode, Node childNode, SAMLQName childQName) throws SAMLParseException
	{
	}
}
