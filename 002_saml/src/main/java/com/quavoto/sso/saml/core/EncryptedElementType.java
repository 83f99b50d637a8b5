/*
 * Holds plaintext text content, along with the keys and algorithm URIs needed to turn it into an
 * XML Encryption EncryptedData element or to recover it from one, using the Apache Santuario
 * XMLCipher. On output, marshal writes the text as a child of the element and then replaces the
 * element's content with EncryptedData, which can carry the data key wrapped under a second key.
 * On input, unmarshalAttribute only remembers the element. decrypt must be called afterwards, with
 * the keys already set, to decrypt in place and copy the result into data. Subclasses supply only
 * the element's qualified name.
 */
package com.quavoto.sso.saml.core;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.apache.xml.security.keys.KeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.security.Key;

public abstract class EncryptedElementType extends AbstractSAMLObject {
	
	/**
	 * Encrypts the content in marshal and decrypts it in decrypt, and is also the key that gets
	 * wrapped when a wrap key is present.
	 */
	private Key dataEncryptKey;
	/**
	 * Optional: in marshal it wraps the data key, and in decrypt it is handed to the cipher as the
	 * key-encryption key.
	 */
	private Key keyWrapKey;
	private String dataEntryptAlgorithmURI;
	private String keyWrapAlgorithmURI;
	private String data;
	/**
	 * Set only by unmarshalAttribute, so decrypt requires unmarshalAttribute to have run first.
	 */
	private Element encryptedElement;

	public EncryptedElementType() {
		// Runs on every construction so that the XMLCipher lookups in marshal and decrypt find the
		// library's registered algorithms.
		Init.init();
	}

	public Key getDataEncryptKey() {
		return dataEncryptKey;
	}

	public void setDataEncryptKey(Key dataEncryptKey) {
		this.dataEncryptKey = dataEncryptKey;
	}

	public Key getKeyWrapKey() {
		return keyWrapKey;
	}

	public void setKeyWrapKey(Key keyWrapKey) {
		this.keyWrapKey = keyWrapKey;
	}

	public String getDataEntryptAlgorithmURI() {
		return dataEntryptAlgorithmURI;
	}

	public void setDataEntryptAlgorithmURI(String dataEntryptAlgorithmURI) {
		this.dataEntryptAlgorithmURI = dataEntryptAlgorithmURI;
	}

	public String getKeyWrapAlgorithmURI() {
		return keyWrapAlgorithmURI;
	}

	public void setKeyWrapAlgorithmURI(String keyWrapAlgorithmURI) {
		this.keyWrapAlgorithmURI = keyWrapAlgorithmURI;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public abstract SAMLQName getQName();

	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
		// The plaintext goes in as a text node first because content-mode encryption below
		// encrypts whatever the element holds and replaces it.
		Text text = document.createTextNode(data);
		currentNode.appendChild(text);
		try {
			XMLCipher xmlCipher = XMLCipher.getInstance(getDataEntryptAlgorithmURI());
			xmlCipher.init(XMLCipher.ENCRYPT_MODE, getDataEncryptKey());
			// Wrapping happens only when both the wrap algorithm and the wrap key are set;
			// otherwise no KeyInfo is added and the receiver must already hold the data key.
			if (getKeyWrapAlgorithmURI() != null && getKeyWrapKey() != null) {
				XMLCipher keyCipher = XMLCipher.getInstance(getKeyWrapAlgorithmURI());
				keyCipher.init(XMLCipher.WRAP_MODE, getKeyWrapKey());
				EncryptedKey encryptedKey = keyCipher.encryptKey(document, getDataEncryptKey());
				KeyInfo keyInfo = new KeyInfo(document);
				keyInfo.add(encryptedKey);
				// Takes the cipher's pending EncryptedData, which doFinal later fills, so the
				// KeyInfo set here appears in the output.
				EncryptedData encryptedData = xmlCipher.getEncryptedData();
				encryptedData.setKeyInfo(keyInfo);
			}
			// The true flag encrypts the element's content rather than the element itself, so the
			// element stays and its children become EncryptedData.
			xmlCipher.doFinal(document, currentNode, true);
		} catch (XMLEncryptionException xmlEncryptionException) {
			Logger.errorProc(xmlEncryptionException);
			throw new SAMLParseException(xmlEncryptionException);
		} catch (Exception e) {
			Logger.errorProc(e);
			throw new SAMLParseException(e);
		}
	}

	public void decrypt() throws SAMLParseException {
		try {
			Document dom = encryptedElement.getOwnerDocument();
			// Only the first EncryptedData descendant in the XML Encryption namespace is used; if
			// there is none, the method returns and data keeps its old value.
			Element element = (Element) encryptedElement.getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "EncryptedData").item(0);
			if (element == null) return;
			// No algorithm is given, because for decryption the cipher reads it from the
			// EncryptedData's own EncryptionMethod.
			XMLCipher xmlCipher = XMLCipher.getInstance();
			xmlCipher.init(XMLCipher.DECRYPT_MODE, getDataEncryptKey());
			// With a key-encryption key set, the cipher can unwrap an EncryptedKey found in the
			// KeyInfo instead of relying on the data key.
			if (getKeyWrapKey() != null) {
				xmlCipher.setKEK(getKeyWrapKey());
			}
			// Replaces the EncryptedData element in the document with its decrypted content.
			xmlCipher.doFinal(dom, element);
			// After in-place decryption, the first child's node value becomes data; for a text
			// node that is the decrypted text.
			Node node = encryptedElement.getFirstChild();
			if (node != null) {
				setData(node.getNodeValue());
			}
		} catch (XMLEncryptionException xmlEncryptionException) {
			Logger.errorProc(xmlEncryptionException);
			throw new SAMLParseException(xmlEncryptionException);
		} catch (Exception e) {
			Logger.errorProc(e);
			throw new SAMLParseException(e);
		}
	}

	/**
	 * @param element Node of Element model under the SAML Element
	 * @exception SAMLParseException
	 */
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Only keeps a reference to the element; nothing is decrypted until decrypt is called.
		encryptedElement = element;
	}

	/**
	 * @param parent Node of Element model of parent for this Child
	 * @param child Node of Element model of Child
	 * @exception SAMLParseException
	 */
	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
	}
}
