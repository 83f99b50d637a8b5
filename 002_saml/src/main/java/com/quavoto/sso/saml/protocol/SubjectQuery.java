/*
 * Represents a SAML protocol query that carries a Subject. Marshalling writes the inherited
 * request content first and then appends the subject element. Unmarshalling passes each child to
 * the parent class first, then picks out a Subject child and stores it.
 */
package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.ProtocolBindingURI;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.schema.SAMLProtocolSchema;

public class SubjectQuery extends RequestAbstractType implements ProtocolBindingURI
{
	public static final SAMLQName QNAME = new SAMLQName(SAMLProtocolSchema.URI_SAMLP,
		"SubjectQuery", SAMLProtocolSchema.PREFIX_SAMLP);

	private Subject subject;

	public Subject getSubject()
	{
		return subject;
	}

	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}

	public SAMLQName getQName()
	{
		return QNAME;
	}

	protected void marshalRemainder(Document doc,
		Element currentNode) throws SAMLParseException
	{
		// The parent's content is written before the subject, so the subject element follows the
		// inherited children. The subject field is dereferenced here, so it has to be set before
		// marshalling.
		super.marshalRemainder(doc, currentNode);
		subject.appendNotNullChildSAML(doc, currentNode);
	}

	public void unmarshalAttribute(Element currentNode)
		throws SAMLParseException
	{
		super.unmarshalAttribute(currentNode);
	}

	public void unmarshalChild(Element currentNode, Node childNode, SAMLQName childQName)
		throws SAMLParseException
	{
		super.unmarshalChild(currentNode, childNode, childQName);
		// Only Subject children are handled here and all others are left to the parent. A second
		// Subject child would overwrite the first, since each match replaces the field.
		if (Subject.QNAME.equals(childQName)) {
			Subject subject = new Subject();
			subject.unmarshal(childNode);
			this.setSubject(subject);
		}
	}
}
