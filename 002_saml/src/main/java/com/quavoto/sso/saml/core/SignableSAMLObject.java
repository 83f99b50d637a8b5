/*
 * Base for SAML objects that can carry an enveloped XML signature. marshal writes the subclass
 * content through marshalRemainder and only then signs the finished element, because the digest
 * must cover the complete content. Subclasses supply the ID and the optional Signature.
 */
package com.quavoto.sso.saml.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;

public abstract class SignableSAMLObject extends AbstractSAMLObject {

	public abstract String getID();

	public abstract Signature getSignature();

	protected void marshal(Document document, Element element) throws SAMLParseException {
		marshalRemainder(document, element);
		sign(element);
	}

	protected abstract void marshalRemainder(Document document, Element element) throws SAMLParseException;

	protected void sign(Element element) throws SAMLParseException {
		Signature signature = getSignature();
		if (signature != null)	{

			signature.setReferenceId(getID());
			// Registers the unprefixed ID attribute as a DOM ID so that the reference built from
			// getID resolves to this element during signing.
			element.setIdAttributeNS(null, "ID", true);
			try	{
				signature.sign(element);
			} catch (Exception e)	{
				Logger.errorProc(e);
				throw new SAMLParseException(e);
			}
		}
	}
}
