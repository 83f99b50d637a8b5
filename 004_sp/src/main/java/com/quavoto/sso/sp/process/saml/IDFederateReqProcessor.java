/*
 * Builds a SAML assertion that offers this service provider's identity federation for the user
 * named in the Accept-User request header, then sends it to the identity provider's ID federation
 * service. Configuration is read first: the SP descriptor, then the IDP's federation binding and
 * location, then the header. If any of these is missing, the call ends with an HttpException
 * before an assertion exists. The assertion carries the SP ID as issuer, the user as an
 * unspecified-format NameID and a validity window, plus signing material and a RememberMe advice
 * when requested; the configured binding then picks the sender that delivers it.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.core.Advice;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Conditions;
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
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>IDP가 SP에게 마스터, 속성 페더레이션을 요청한 경우 처리되는 프로세서</p>
 * <p>SP는 IDP가 보낸 메시지를 받아 IDP에 대해 SSO를 수행하기 때문에 페더레이션 이후 다음 접근부터는 SSO로 접근이 가능하다</p>
 * 
 */
public class IDFederateReqProcessor extends AbstractAuthnReqProcessor {

	@Override
	protected void doSAMLProcess() throws ProtocolException, HttpException {

		IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
		// The descriptor comes from the parent processor; without it there is no issuer ID and no
		// keys, so the request fails at once.
		SPDescriptor spDescriptor = getSPDescriptor();
		if(spDescriptor == null){
			throw new HttpException("Service Provider Configuration Not Found");
		}
		
		String providerID = spDescriptor.getID();
		String protocolBinding = idpDescriptor.getIDFederationServiceBinding();
		String serviceLocation = idpDescriptor.getIDFederationServiceLocation();
		
		// Both values are required: the binding chooses the Sender at the end, and the location is
		// where that sender delivers the assertion.
		if(Asserter.isNullOrEmpty(protocolBinding) || Asserter.isNullOrEmpty(serviceLocation)){
			throw new HttpException("IDP Auth Assertion Service Not Found");
		}
		
		HttpServletRequest request = getRequest();
		//SSO 적용인증과 동일한 ID를 가진 자가 ID 페더레이션을 받아들인다.
		String acceptUserID = request.getHeader("Accept-User");
		if(Asserter.isNullOrEmpty(acceptUserID)){
			throw new HttpException("Accept User ID Not Found");
		}

		// The current instant stamps the assertion itself; the validity bounds below are computed
		// separately from their own minute offsets.
		String issueInstant = DateTimeUtil.getDateAndTime();
		String assertionId = SAMLEnvUtil.createID();
		
		Assertion assertion = new Assertion();
		assertion.setID(assertionId);
		assertion.setIssueInstant(issueInstant);
		
		// Signing material is attached when either the IDP or this SP is configured to sign
		// authentication requests, so setting the flag on one side is enough.
		if(idpDescriptor.isAuthnRequestsSigned() || spDescriptor.isAuthnRequestsSigned()){
			PrivateKey privateKey = spDescriptor.getPrivateKey();
			PublicKey publicKey = spDescriptor.getPublicKey();
			String signatureMethodURI = spDescriptor.getSignatureMethodURI();
			// A missing private key or signature method is logged, together with whether the
			// public key exists, and is reported as a Requester/AuthnFailed status through
			// sendError.
			if(privateKey == null || Asserter.isNullOrEmpty(signatureMethodURI)){
				Logger.errorProc(new StringBuffer("(privateKey == null) : ").append(privateKey == null).toString());
				Logger.errorProc(new StringBuffer("(publicKey == null) : ").append(publicKey == null).toString());
				Logger.errorProc(new StringBuffer("(signatureMethodURI) : ").append(signatureMethodURI).toString());
				this.setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Request Sign Fail");
				this.sendError();
			}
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
		NameID nameID = new NameID();
		subject.setNameID(nameID);
		// The NameID value is the raw header text, taken as given.
		nameID.setData(acceptUserID);
		/*
			ID페더레이션 인증을 위한 id와 pw는 내부 시스템 사용자와 다를 수 있기 때문에 'Unspecified'설정
		*/
		nameID.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");		
		
		//Assertion 유효성 조건 ( 현재 5분 전 ~ 10분 후 以前, 以後로 조건값은 정해줄 수 있음)
		String assertionNotBefore = DateTimeUtil.getNotBeforeDateAndTime(ConfigurationConstants.DEFAULT_ASSERTION_NOT_BEFORE_MINUTES);
		String assertionNotOnOrAfter = DateTimeUtil.getNotOnOrAfterDateAndTime(ConfigurationConstants.DEFAULT_ASSERTION_NOT_ON_OR_AFTER_MINUTES);
		
		Conditions conditions = new Conditions();
		assertion.setConditions(conditions);
		conditions.setNotBefore(assertionNotBefore);
		conditions.setNotOnOrAfter(assertionNotOnOrAfter);
		
		/*
		Assertion 구성시 otherElement에 SP가 담고 있는 서비스에 대해 사용자가 로그아웃 하지 않고 
		재접속하였을 경우 로그인 화면을 보여주지 않기 위함.( Keep Login에 체크 했을 경우)
		*/
		String keepLogin = request.getHeader("Keep-Login");
		// Only the exact lowercase string true enables the advice; values such as True or 1 leave
		// it out.
		if("true".equals(keepLogin)){
			Advice advice = new Advice();
			assertion.setAdvice(advice);
			RememberMe rememberMe = new RememberMe();
			advice.addOther(rememberMe);
		}
		
		// The header may be absent, in which case null is handed to the sender as the relay state.
		String relayState = request.getHeader("Relay-State");
		
		SenderFactory senderFactory = SenderFactory.getInstance();
		Sender sender = senderFactory.getSender(protocolBinding);
		// The SP's signature method and private key are passed to the sender as well, independent
		// of the signing decision made above.
		sender.messageSend(assertion, relayState, getResponse(), serviceLocation, spDescriptor.getSignatureMethodURI(), spDescriptor.getPrivateKey());
	}

}
