/*
 * Builds a SAML Assertion for the user named in the "Accept-User" request header and sends it to
 * the identity provider's auth assertion service using the binding configured there. It first
 * checks the provider configuration, the service endpoint and the header, failing with
 * HttpException when any is missing. It then stamps an ID and issue time and adds a Signature from
 * the provider's keys when either side wants signed authentication requests. It sets the provider
 * ID as issuer, builds the subject with a plain or encrypted NameID, sets the validity window, and
 * adds a RememberMe advice when "Keep-Login" is "true". The Sender for the binding then delivers
 * it with the optional "Relay-State" header value.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.DataConverter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.core.Advice;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Conditions;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.protocol.RememberMe;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.cont.ConfigurationConstants;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.KeyUtil;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.servlet.http.HttpServletRequest;

public class AuthAssertReqProcessor extends AbstractAuthnReqProcessor {
	protected void doSAMLProcess() throws ProtocolException, HttpException {
		IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
		SPDescriptor spDescriptor = getSPDescriptor();
		
		// These configuration and input gaps are thrown as HttpException, not through sendError,
		// so handle's redirect does not apply to them.
		if (spDescriptor == null) {
			throw new HttpException("Service Provider Configuration Not Found");
		}
		
		String providerID = spDescriptor.getID();
		
		String protocolBinding = idpDescriptor.getAuthAssertionServiceBinding();
		String serviceLocation = idpDescriptor.getAuthAssertionServiceLocation();
		
		if (Asserter.isNullOrEmpty(protocolBinding) || Asserter.isNullOrEmpty(serviceLocation)) {
			throw new HttpException("IDP Auth Assertion Service Not Found");
		}
		
		HttpServletRequest request = getRequest();
		
		// The header value is used as given and becomes the NameID or EncryptedID data.
		String data = request.getHeader("Accept-User");
		
		// Authentication Assertion Request의 데이터가 제대로 설정되지 않았을때는 오류 페이지?
		if (Asserter.isNullOrEmpty(data)) {
			throw new HttpException("Accept User ID Not Found");
		}
		
		String issueInstant = DateTimeUtil.getDateAndTime();
		String assertionId = SAMLEnvUtil.createID();

		Assertion assertion = new Assertion();
		assertion.setID(assertionId);
		assertion.setIssueInstant(issueInstant);

		// Signing is required if either the identity provider's or this provider's descriptor asks
		// for signed authentication requests.
		if (idpDescriptor.isAuthnRequestsSigned() || spDescriptor.isAuthnRequestsSigned()) {
			PrivateKey privateKey = spDescriptor.getPrivateKey();
			PublicKey publicKey = spDescriptor.getPublicKey();
			String signatureMethodURI = spDescriptor.getSignatureMethodURI();

			// private key데이터가 설장이 되어 있지 않거나 weset request시 사용할 signatureMethodURI가 설정되어 있지 않을 때는 web request가 실패함
			// 필요시 config error page forwarding 필요
			if (privateKey == null || Asserter.isNullOrEmpty(signatureMethodURI)) {
				Logger.errorProc(new StringBuffer("(privateKey == null) : ").append((privateKey == null)).toString());
				Logger.errorProc(new StringBuffer("(publicKey == null) : ").append((publicKey == null)).toString());
				Logger.errorProc(new StringBuffer("(signatureMethodURI) : ").append(signatureMethodURI).toString());
				setErrorProtocolStatusCode(
						"urn:oasis:names:tc:SAML:2.0:status:Requester",
						"urn:oasis:names:tc:SAML:2.0:status:AuthnFailed",
						"Request Sign Fail"
				);
				// Throws, so no Signature is built with a missing key; no error target was set
				// here, so sendError falls back to the provider's SSOFailURL.
				sendError();
			}

			// SP 설정에 등록된 서명정보를 이용해 Signature element 생성
			Signature signature = new Signature();
			assertion.setSignature(signature);
			
			signature.setPrivateKey(privateKey);
			signature.setPublicKey(publicKey);
			signature.setSignatureMethod(signatureMethodURI);
		}
		
		Issuer issuer = new Issuer();
		assertion.setIssuer(issuer);
		issuer.setData(providerID);
		
		Subject subject = new Subject();
		assertion.setSubject(subject);
		
		// The encryption wish comes from this provider's "WantNameIDEncryption" attribute,
		// converted by DataConverter.toBoolean.
		boolean wantNameIDEnc = DataConverter.toBoolean(spDescriptor.getAttribute("WantNameIDEncryption"));
		
		if (wantNameIDEnc == true) {
			// the name ID is encrypted with the IDP's key (setEncNameID), so the IDP's config is checked
			if (idpDescriptor.getEncrpytionAlgorithmURI() != null
					&& idpDescriptor.getEncrpytionKeySize() > -1
					&& idpDescriptor.getEncryptionKeyData() != null) {
				wantNameIDEnc = true;
			}
			else {
				Logger.warnProc(new StringBuffer("Data Encryption Config Error for ").append(idpDescriptor.getID()).toString());
				// An incomplete encryption setup falls back to a plain NameID with a warning
				// instead of failing the request.
				wantNameIDEnc = false;
			}
		}
		
		if (wantNameIDEnc == true) {
			setEncNameID(subject, idpDescriptor, "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified", data);
		}
		else {
			setBaseNameID(subject, idpDescriptor, "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified", data);
		}
		
		// The validity window spans a fixed number of minutes either side of now, taken from the
		// ConfigurationConstants defaults.
		String assertionNotBefore = DateTimeUtil.getNotBeforeDateAndTime(ConfigurationConstants.DEFAULT_ASSERTION_NOT_BEFORE_MINUTES);
		String assertionNotOnOrAfter = DateTimeUtil.getNotOnOrAfterDateAndTime(ConfigurationConstants.DEFAULT_ASSERTION_NOT_ON_OR_AFTER_MINUTES);
		
		Conditions conditions = new Conditions();
		assertion.setConditions(conditions);

		conditions.setNotBefore(assertionNotBefore);
		conditions.setNotOnOrAfter(assertionNotOnOrAfter);
		
		// 아이디 유지 관련
		String keepLogin = request.getHeader("Keep-Login");
		
		// Only the exact, case-sensitive value "true" adds RememberMe; "TRUE" or "yes" do not.
		if ("true".equals(keepLogin)) {
			Advice advice = new Advice();
			assertion.setAdvice(advice);
			
			RememberMe rememberMe = new RememberMe();
			advice.addOther(rememberMe);
		}
		
		String relayState = request.getHeader("Relay-State");
		
		// An empty header is turned into null so the sender sees no relay state, not an empty one.
		if (Asserter.isNullOrEmpty(relayState)) {
			relayState = null;
		}
		
		SenderFactory senderFactory = SenderFactory.getInstance();
		Sender sender = senderFactory.getSender(protocolBinding);
		// The provider's signature method and private key are passed on whether or not a Signature
		// was attached above.
		sender.messageSend(assertion, relayState, getResponse(), serviceLocation, spDescriptor.getSignatureMethodURI(), spDescriptor.getPrivateKey());
	}
	/**
	 * Builds the symmetric key from the identity provider's raw key bytes, using the JCE algorithm
	 * name translated from its algorithm URI. An IOException from key creation is logged and
	 * rethrown as HttpException. The EncryptedID receives the plain value along with the key and
	 * the algorithm URI.
	 */
	private void setEncNameID(Subject subject, IDPDescriptor idpDescriptor, String reqNameIDFormat, String data) throws ProtocolException, HttpException {
		byte[] keyData = idpDescriptor.getEncryptionKeyData();
		String algorithmURI = idpDescriptor.getEncrpytionAlgorithmURI();
		String algorithm = KeyUtil.translateJCEKeyAlgorithm(algorithmURI);

		Key key = null;
		
		try {
			key = KeyUtil.createSymmetricKey(keyData, algorithm);
		}
		catch (IOException e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		}
		
		EncryptedID encryptedID = new EncryptedID();
		subject.setEncryptedID(encryptedID);
		encryptedID.setDataEntryptAlgorithmURI(algorithmURI);
		encryptedID.setDataEncryptKey(key);
		encryptedID.setData(data);
	}
	
	/**
	 * Puts the value into a plain NameID with the format given, here always the SAML 1.1
	 * unspecified format.
	 */
	private void setBaseNameID(Subject subject, IDPDescriptor idpDescriptor, String reqNameIDFormat, String data) throws ProtocolException {
		NameID nameID = new NameID();
		subject.setNameID(nameID);
		nameID.setData(data);
		
		nameID.setFormat(reqNameIDFormat);
	}
}
