/*
 * Builds and sends a SAML AuthnRequest that forces the identity provider to authenticate the user
 * again, after locking the user's session. When the Force-Authn header is not "true", the request
 * is handed to AuthReqProcessor instead. It reads the same descriptors and headers as the normal
 * path, but sets ForceAuthn true and IsPassive false, and leaves ProviderName unset. The lock
 * attribute written here uses the same key that AuthResProcessor resets to false when it builds
 * the session after a successful response.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.metadata.NameIDFormat;
import com.quavoto.sso.saml.protocol.AuthnRequest;
import com.quavoto.sso.saml.protocol.NameIDPolicy;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ForceAuthnReqProcessor extends AbstractAuthnReqProcessor {

	protected void doSAMLProcess() throws ProtocolException, HttpException {

		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();

		// 강제 인증이 아니면 일반 인증 프로세서로 분기
		String forceAuthn = request.getHeader("Force-Authn");
		// Mirrors the test in AuthReqProcessor: only "true", in any letter case, stays here, so a
		// missing header goes to the normal processor.
		if(!Boolean.valueOf(forceAuthn)) {
			AuthReqProcessor processor = new AuthReqProcessor();
			processor.process(request, getResponse());
			return;
		}

		// 세션 Lock
		HttpSession session = request.getSession(true);
		session.setAttribute("saml.sso.is.session.lock", Boolean.TRUE);

		IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
		SPDescriptor spDescriptor = getSPDescriptor();
		if(spDescriptor == null) {
			throw new HttpException("Service Provider Configuration Not Found");
		}
		String providerID = spDescriptor.getID();

		String ssoACSURL = spDescriptor.getAssertionConsumerServiceLocation();
		// [request] SSOFailURL
		String failLocation = spDescriptor.getAttribute("SSOFailURL");
		setErrorTarget(failLocation);

		AuthnRequest authnRequest = new AuthnRequest();
		String requestId = SAMLEnvUtil.createID();
		String issueInstant = DateTimeUtil.getDateAndTime();
		String protocolBinding = idpDescriptor.getSingleSignOnServiceBinding();
		// Force Authn
		authnRequest.setForceAuthn(true);
		// Passive
		authnRequest.setPassive(false);
		authnRequest.setID(requestId);
		authnRequest.setIssueInstant(issueInstant);
		authnRequest.setProtocolBinding(protocolBinding);
		authnRequest.setAssertionConsumerServiceURL(ssoACSURL);

		// Issuer
		Issuer issuer = new Issuer();
		authnRequest.setIssuer(issuer);
		issuer.setData(providerID);

		// IDP 가 허용해야할 Name ID Format
		NameIDPolicy nameIDPolicy = new NameIDPolicy();
		authnRequest.setNameIDPolicy(nameIDPolicy);
		// [request] Header 에서 AllowCreate값 가져오기
		String allowCreate = request.getHeader("Allow-Create");
		// A missing header, or any value other than "true", gives AllowCreate false.
		nameIDPolicy.setAllowCreate(Boolean.valueOf(allowCreate));
		// ? 복수 개의 NameIDPolicy 가 존재할 수 있는지 검토 필요
		List nameIDFormats = spDescriptor.getNameIDFormats();
		// Only the first configured format is used; a blank URI leaves Format unset.
		if(nameIDFormats.size() > 0) {
			NameIDFormat nameIDFormat = (NameIDFormat)nameIDFormats.get(0);
			String formatURI = nameIDFormat.getURI();
			if(formatURI != null && !"".equals(formatURI)) {
				nameIDPolicy.setFormat(formatURI);
			}
		}

		// RequestedAuthnContext
		setAuthnContext(authnRequest, spDescriptor);

		// [request] Header 에서 RelayState 값 가져오기
		String relayState = request.getHeader("Relay-State");

		// 요청 서명
		if(idpDescriptor.isAuthnRequestsSigned()) {
			// idp에 보내는 요청이 서명되어야 하는 경우
			PrivateKey privateKey = spDescriptor.getPrivateKey();
			PublicKey publicKey = spDescriptor.getPublicKey();
			String signatureMethodURI = spDescriptor.getSignatureMethodURI();
			// Unlike the normal path, only the IdP descriptor's flag turns signing on here. A
			// missing key or method URI is reported as Requester / AuthnFailed.
			if(privateKey == null || !Asserter.isNotNullAndNotEmpty(signatureMethodURI)) {
				Logger.errorProc(new StringBuffer("(privateKey == null) : ").append((privateKey == null)).toString());
				Logger.errorProc(new StringBuffer("(publicKey == null) : ").append((publicKey == null)).toString());
				Logger.errorProc(new StringBuffer("(signatureMethodURI) : ").append(signatureMethodURI).toString());
				setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Request Sign Fail");
				sendError();
			}

			Signature signature = new Signature();
			authnRequest.setSignature(signature);
			signature.setPrivateKey(privateKey);
			signature.setPublicKey(publicKey);
			signature.setSignatureMethod(signatureMethodURI);
		}

		SenderFactory senderFactory = SenderFactory.getInstance();
		Sender sender = senderFactory.getSender(protocolBinding);
		// The Sender is picked by the same binding written into ProtocolBinding above. It receives
		// the SP signature method and key whatever the signing flag was.
		sender.messageSend(authnRequest, relayState, response, idpDescriptor.getSingleSignOnServiceLocation(), spDescriptor.getSignatureMethodURI(), spDescriptor.getPrivateKey());
	}
}
