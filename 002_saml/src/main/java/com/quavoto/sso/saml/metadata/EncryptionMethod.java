package com.quavoto.sso.saml.metadata;

import com.quavoto.com.util.Asserter;
import org.apache.xml.security.encryption.XMLCipherParameters;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

/**
 * 암호화 메소드는 예시적 키 생성, 키 합의나 키 포맷에 사용되는 것을 장려한다. 또한, 암호화 입력과 결과 아웃풋의 포맷에 대해
 * 정의한다.
 */
public class EncryptionMethod extends AbstractSAMLObject implements XMLCipherParameters {
	/** Algorithm attribute. */
	private static final String ATTR_ALGORITHM = "Algorithm";

	/** KeySize attribute, as earlier versions wrote it. */
	private static final String ATTR_KEY_SIZE = "KeySize";

	/** KeySize child element, as the XML Encryption schema defines it. */
	private static final SAMLQName KEY_SIZE = new SAMLQName("http://www.w3.org/2001/04/xmlenc#", "KeySize", "xenc");

	/** Qualified name of this element. */
	public static final SAMLQName QNAME = new SAMLQName("http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod",
			"xenc");

	/** Key size; -1 when not set. */
	private int keySize;

	/**
	 * Algorithm URI. It stays null until set or read.
	 */
	private String algorithm;

	/** Creates a new instance. */
	public EncryptionMethod() {
		// -1 marks the key size as unset. Marshal omits the KeySize element for this value.
		keySize = DEF_UNSIGNEDNUMBER;
	}

	/** {@inheritDoc} */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * Sets the key size.
	 *
	 * @param keySize The keySize to set.
	 */
	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	/** {@inheritDoc} */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * 알고리즘 URI 속성을 설정한다.
	 * 
	 * @param algorithm algorithm URI 속성 값.
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/** {@inheritDoc} */
	public SAMLQName getQName() {
		return QNAME;
	}

	/** {@inheritDoc} */
	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// Any value other than -1, including 0 or a negative number, is written as is.
		if (keySize != DEF_UNSIGNEDNUMBER) {
			Element keySizeElement = document.createElementNS(KEY_SIZE.getNamespaceURI(), KEY_SIZE.getQualifiedName());
			keySizeElement.appendChild(document.createTextNode(Integer.toString(keySize)));
			currentNode.appendChild(keySizeElement);
		}

		if (Asserter.isNotNullAndNotEmpty(algorithm)) {
			currentNode.setAttributeNS(null, ATTR_ALGORITHM, algorithm);
		}
	}

	/** {@inheritDoc} */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		if (element.hasAttributeNS(null, ATTR_KEY_SIZE)) {
			// A non-numeric KeySize throws NumberFormatException. When neither the attribute nor
			// the KeySize element is present, -1 is kept.
			setKeySize(Integer.parseInt(element.getAttributeNS(null, ATTR_KEY_SIZE)));
		}

		// An absent Algorithm is stored as "" and is not written back.
		setAlgorithm(element.getAttributeNS(null, ATTR_ALGORITHM));
	}

	/** {@inheritDoc} */
	public void unmarshalChild(Element parent, Node child, SAMLQName name) throws SAMLParseException {
		if (KEY_SIZE.equals(name)) {
			setKeySize(Integer.parseInt(child.getTextContent().trim()));
		}
	}
}
