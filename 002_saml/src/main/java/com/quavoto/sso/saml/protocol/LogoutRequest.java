package com.quavoto.sso.saml.protocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * LogoutRequest element: the RequestAbstractType content with an optional Reason attribute.
 */
public class LogoutRequest extends RequestAbstractType {

	/** Attribute 'Reason' name*/
	private static final String ATTR_REASON = "Reason";

	/** QName QNAME*/
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:protocol", "LogoutRequest", "samlp");

	/** Attribute 'Reason' value*/
	private String reason;

	/**
	 * LogoutRequest()
	 */
	public LogoutRequest() {

		super();
	}

	/**
	 * 
	 * @return returns reason value.
	 */
	public String getReason() {

		return reason;
	}

	/**
	 * 
	 * @param reason set reason value.
	 */
	public void setReason(String reason) {

		this.reason = reason;
	}

	/** getQName()
	 * @see com.quavoto.sso.saml.SAMLObject#getQName()
	 */
	public SAMLQName getQName() {

		return QNAME;
	}

	/** marshalRemainder(Document, Element)
	 * @see com.quavoto.sso.saml.protocol.RequestAbstractType#marshalRemainder(Document, Element)
	 */
	protected void marshalRemainder(Document document, Element element) throws SAMLParseException {

		// The inherited attributes and children are written first; Reason is only added on top of
		// them.
		super.marshalRemainder(document, element);
		// An empty reason is treated like null, so no Reason attribute is written and a reader
		// gets null back rather than an empty string.
		if (Asserter.isNotNullAndNotEmpty(reason)) {
			element.setAttributeNS(null, ATTR_REASON, reason);
		}
	}

	/** unmarshalAttribute(Element)
	 * @see com.quavoto.sso.saml.protocol.RequestAbstractType#unmarshalAttribute(Element)
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {

		super.unmarshalAttribute(element);
		// DOM's getAttributeNS returns an empty string for a missing attribute. This check keeps
		// reason null when Reason is absent instead of setting it to an empty string.
		if (element.hasAttributeNS(null, ATTR_REASON)) {
			setReason(element.getAttributeNS(null, ATTR_REASON));
		}
	}
}
