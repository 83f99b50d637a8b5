/*
 * Represents a SAML NameID: string content inherited from StringType, plus optional NameQualifier,
 * SPNameQualifier, Format and SPProvidedID attributes. The two qualifier attributes live in an
 * owned IDNameQualifiers, so their getters and setters here only forward to it, while Format and
 * SPProvidedID are held directly. marshal and unmarshalAttribute run the superclass step first and
 * then handle the attributes. Issuer reuses both methods under another element name.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;
import com.quavoto.sso.saml.cont.NameIdentifierFormatURI;

public class NameID extends StringType implements NameIdentifierFormatURI {
	private static final String ATTR_FORMAT = "Format";
	private static final String ATTR_SP_PROVIDED_ID = "SPProvidedID";
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:assertion", "NameID", "saml");

	/**
	 * Created with the object and never reassigned, so the forwarding accessors need no null
	 * check.
	 */
	private IDNameQualifiers idNameQualifiers = new IDNameQualifiers();
	private String format;
	private String spProvidedID;

	/**
	 * @return Returns the nameQualifier.
	 */
	public String getNameQualifier() {
		return idNameQualifiers.getNameQualifier();
	}

	/**
	 * @param nameQualifier The nameQualifier to set.
	 */
	public void setNameQualifier(String nameQualifier) {
		idNameQualifiers.setNameQualifier(nameQualifier);
	}

	/**
	 * @return Returns the spNameQualifier.
	 */
	public String getSpNameQualifier() {
		return idNameQualifiers.getSpNameQualifier();
	}

	/**
	 * @param spNameQualifier The spNameQualifier to set.
	 */
	public void setSpNameQualifier(String spNameQualifier) {
		idNameQualifiers.setSpNameQualifier(spNameQualifier);
	}


	/**
	 * @return Returns the format.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format The format to set.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return Returns the spProvidedID.
	 */
	public String getSpProvidedID() {
		return spProvidedID;
	}

	/**
	 * @param spProvidedID The spProvidedID to set.
	 */
	public void setSpProvidedID(String spProvidedID) {
		this.spProvidedID = spProvidedID;
	}

	public SAMLQName getQName()	{
		return QNAME;
	}

	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// The superclass writes first, then the qualifiers and the two own attributes are added to
		// the same element.
		super.marshal(document, currentNode);
		idNameQualifiers.marshal(document, currentNode);
		// A null or empty format or SPProvidedID leaves its attribute out entirely.
		if (Asserter.isNotNullAndNotEmpty(format))	{
			currentNode.setAttributeNS(null, ATTR_FORMAT, format);
		}

		if (Asserter.isNotNullAndNotEmpty(spProvidedID))	{
			currentNode.setAttributeNS(null, ATTR_SP_PROVIDED_ID, spProvidedID);
		}
	}

	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Mirrors the marshal order; attributes missing from the element leave their fields
		// unchanged.
		super.unmarshalAttribute(element);
		idNameQualifiers.unmarshalAttribute(element);
		if (element.hasAttributeNS(null, ATTR_FORMAT))	{
			setFormat(element.getAttributeNS(null, ATTR_FORMAT));
		}
		if (element.hasAttributeNS(null, ATTR_SP_PROVIDED_ID))	{
			setSpProvidedID(element.getAttributeNS(null, ATTR_SP_PROVIDED_ID));
		}
	}

}
