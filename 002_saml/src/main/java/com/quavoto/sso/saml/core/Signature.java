/*
 * Creates and checks enveloped XML digital signatures with the Apache Santuario XMLSignature API.
 * For signing, the object holds the key pair, the digest and signature algorithm URIs and the
 * reference ID. sign finds a ds:Signature child already present in the target element, removes it
 * and inserts a freshly computed signature at the same position. For checking, unmarshalAttribute
 * keeps the parsed ds:Signature element, and verify later validates it against a caller-supplied
 * public key. An embedded X509 certificate is used only when its key equals that key. marshal adds
 * nothing to the element.
 */
package com.quavoto.sso.saml.core;

import com.quavoto.com.io.BASE64;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.AbstractSAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.SAMLQName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class Signature extends AbstractSAMLObject {
	public static final SAMLQName QNAME = new SAMLQName("http://www.w3.org/2000/09/xmldsig#", "Signature", "ds");


	private PublicKey publicKey;
	private PrivateKey privateKey;
	private String referenceId;
	/**
	 * These defaults apply with the no-argument and two-argument constructors; the four-argument
	 * constructor replaces both.
	 */
	private String digestMethod = "http://www.w3.org/2000/09/xmldsig#sha1";
	private String signatureMethod = XMLSignature.ALGO_ID_SIGNATURE_RSA;

	protected static final String SIGN_MECHNISM_TYPE = "DOM";


	/**
	 * Signature element kept for verification
	 */
	private Element signatureElement;	

	public Signature() {
	}

	public Signature(RSAPublicKey publicKey, RSAPrivateKey privateKey) {
		// Chains through the empty constructor, so both keyed constructors start from the same
		// default algorithm URIs.
		this();
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public Signature(RSAPublicKey publicKey, RSAPrivateKey privateKey, String digestMethod, String signatureMethod) {
		this(publicKey, privateKey);
		this.digestMethod = digestMethod;
		this.signatureMethod = signatureMethod;
	}

	/**
	 * @return Returns the publicKey.
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * @param publicKey The publicKey to set.
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * @return Returns the privateKey.
	 */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * @param privateKey The privateKey to set.
	 */
	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * @return Returns the digestMethod.
	 */
	public String getDigestMethod() {
		return digestMethod;
	}

	/**
	 * @param digestMethod The digestMethod to set.
	 */
	public void setDigestMethod(String digestMethod) {
		this.digestMethod = digestMethod;
	}

	/**
	 * @return Returns the signatureMethod.
	 */
	public String getSignatureMethod() {
		return signatureMethod;
	}

	/**
	 * @param signatureMethod The signatureMethod to set.
	 */
	public void setSignatureMethod(String signatureMethod) {
		this.signatureMethod = signatureMethod;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	/**
	 * Replaces the ds:Signature child of the element with an enveloped
	 * signature over the element referenced by the reference id.
	 */
	public void sign(Element element) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, MarshalException, XMLSignatureException {

		Node signaturePoint = null;
		NodeList childNode = element.getChildNodes();
		int siblingCnt = childNode.getLength();
		// Scans direct children only and takes the first element in the XML digital signature
		// namespace whose local name is Signature.
		for (int i = 0; i < siblingCnt; i++) {
			Node node = childNode.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (QNAME.getNamespaceURI().equals(node.getNamespaceURI()) && QNAME.getLocalPart().equals(node.getLocalName())) {
					signaturePoint = node;
					break;
				}
			}
		}
		// The next sibling is captured before removal so the new signature returns to the same
		// position; if the old one was last, this is null and insertBefore appends at the end.
		Node insertPoint = signaturePoint.getNextSibling();
		element.removeChild(signaturePoint);

		Document doc = element.getOwnerDocument();

		try {
			// Uses an empty base URI and inclusive canonicalization with comments, so comments
			// inside the signed element are covered by the signature.
			XMLSignature dsig = new XMLSignature(doc, "", getSignatureMethod(), "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
			Element signElement = dsig.getElement();
			// The signature must sit inside the signed element before the reference is added and
			// signed, because the enveloped transform removes it from the digest input.
			element.insertBefore(signElement, insertPoint);
	
			Transforms transforms = new Transforms(doc);
			transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);

			// The reference is "#" plus the ID and resolves through the DOM ID attribute
			// registered by SignableSAMLObject.sign.
			dsig.addDocument("#"+ getReferenceId(), transforms, getDigestMethod());
			// Embeds the public key in KeyInfo so a verifier can find it in the signature.
			dsig.addKeyInfo(getPublicKey());
			dsig.sign(getPrivateKey());
		} catch (XMLSecurityException e)	{
			Logger.errorProc(e);
			// The library's exception is wrapped into the javax XMLSignatureException declared by
			// this method.
			throw new XMLSignatureException(e);
		}
	}

	public SAMLQName getQName()	{
		return QNAME;
	}

	protected void marshal(Document document, Element currentNode) throws SAMLParseException {
	}

	public boolean verify(PublicKey publicKey) throws SAMLParseException {
		try {
			((Element) signatureElement.getParentNode()).setIdAttributeNS(null, "ID", true);
			XMLSignature dsig = new XMLSignature(signatureElement, "");
			NodeList nodeList = signatureElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
			// Only the first X509Certificate element anywhere in the signature is examined.
			if (nodeList.getLength() > 0) {
				Element cert = (Element) nodeList.item(0);
				String certStr = cert.getFirstChild().getNodeValue();
				try {
					BASE64 base64 = new BASE64();
					byte[] certbytes = base64.decode(certStr);
					// Decoding or parsing failures are only logged, and execution falls through to
					// checking against the supplied key.
					CertificateFactory cerrtificateFactory = CertificateFactory.getInstance("X.509");
					X509Certificate x509cert = (X509Certificate) cerrtificateFactory.generateCertificate(new ByteArrayInputStream(certbytes));
					// the embedded certificate is only used when it carries the expected key
					if (publicKey != null && publicKey.equals(x509cert.getPublicKey())) {
						return dsig.checkSignatureValue(x509cert);
					}
				} catch (IOException ioException) {
					Logger.errorProc(ioException);
				} catch (CertificateException certificateException) {
					Logger.errorProc(certificateException);
				}
			}
			
			// Without a key the method returns false without checking anything; if a certificate
			// was present but its key did not match, the check below uses the supplied key
			// instead.
			if (publicKey	== null)
				return false;
			
			return dsig.checkSignatureValue(publicKey);
			
		} catch (org.apache.xml.security.signature.XMLSignatureException xmlSignatureException) {
			Logger.errorProc(xmlSignatureException);
			return false;
		} catch (XMLSecurityException exception) {
			Logger.errorProc(exception);
			return false;
		}
	}
	
	public void unmarshalAttribute(Element element) throws SAMLParseException {
		// Only keeps the element reference; verification happens later in verify.
		signatureElement = element;
	}

	public void unmarshalChild(Element parent, Node child, SAMLQName qName) throws SAMLParseException {
	}
}
