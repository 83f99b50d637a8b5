package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/** KeyDescriptor 메타데이터 엔트리. */
public class KeyDescriptor extends AbstractSAMLObject {

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("urn:oasis:names:tc:SAML:2.0:metadata", "KeyDescriptor",
			"md");

	/** use attribute. */
	private static final String ATTR_USE = "use";

	/** use 값 (signing or encryption). */
	private String use;

	/** KeyInfo. */
	private KeyInfo keyInfo;

	/** EncryptionMethod. */
	private EncryptionMethod encryptionMethod;

	/**
	 * Getter for attribute value for use.
	 * 
	 * @return attribute value for use
	 */
	public String getUse() {
		return use;
	}

	/**
	 * Setter for attribute value for use.
	 * 
	 * @param use use 값
	 */
	public void setUse(String use) {
		// Any string is accepted, and values other than signing or encryption are written
		// unchecked.
		this.use = use;
	}

	/**
	 * Getter for the {@link KeyInfo}.
	 * 
	 * @return the {@link KeyInfo}
	 */
	public KeyInfo getKeyInfo() {
		return keyInfo;
	}

	/**
	 * Setter for the {@link KeyInfo}.
	 * 
	 * @param keyInfo the {@link KeyInfo}
	 */
	public void setKeyInfo(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}

	/**
	 * Getter for the {@link EncryptionMethod}.
	 * 
	 * @return the {@link EncryptionMethod}
	 */
	public EncryptionMethod getEncryptionMethod() {
		return encryptionMethod;
	}

	/**
	 * Setter for the {@link EncryptionMethod}.
	 * 
	 * @param encryptionMethod the {@link EncryptionMethod}
	 */
	public void setEncryptionMethod(EncryptionMethod encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Under the metadata rules, a key with no use serves both signing and encryption, so
		// leaving this empty changes the key's meaning.
		if (Asserter.isNotNullAndNotEmpty(use)) {
			currentNode.setAttributeNS(null, ATTR_USE, use);
		}

		// KeyInfo is written before EncryptionMethod, matching the schema sequence.
		if (keyInfo != null) {
			keyInfo.appendNotNullChildSAML(document, currentNode);
		}

		if (encryptionMethod != null) {
			encryptionMethod.appendNotNullChildSAML(document, currentNode);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// An absent use reads as "", and marshal then omits it again.
		setUse(element.getAttributeNS(null, ATTR_USE));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
		// A repeated KeyInfo or EncryptionMethod replaces the earlier one.
		if (KeyInfo.QNAME.equals(qName)) {
			// Children other than these two are ignored and are not written back.
			KeyInfo info = new KeyInfo();
			info.unmarshal(child);
			setKeyInfo(info);
		} else if (EncryptionMethod.QNAME.equals(qName)) {
			EncryptionMethod method = new EncryptionMethod();
			method.unmarshal(child);
			setEncryptionMethod(method);
		}
	}
}
