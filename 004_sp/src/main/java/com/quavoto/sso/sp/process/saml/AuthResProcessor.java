/*
 * Handles the identity provider's SAML Response at this service provider. It checks version and
 * status, takes the first assertion, may verify its signature, and gets the user name from a
 * NameID or by decrypting an EncryptedID. It then validates the subject confirmations and the
 * conditions. When the checks pass, it rebuilds the HTTP session with the user info and assertion
 * statements, then redirects to the relay state or the configured success URL. A non-success
 * status is turned into a ProtocolStatusCode and reported through the inherited error calls.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.util.Mover;
import com.quavoto.com.util.Asserter;
import org.apache.xml.security.algorithms.JCEMapper;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Audience;
import com.quavoto.sso.saml.core.AudienceRestriction;
import com.quavoto.sso.saml.core.Condition;
import com.quavoto.sso.saml.core.Conditions;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.core.SubjectConfirmation;
import com.quavoto.sso.saml.core.SubjectConfirmationData;
import com.quavoto.sso.saml.protocol.Response;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.StatusDetail;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.util.KeyUtil;
import com.quavoto.sso.sp.UserInfo;
import com.quavoto.sso.sp.process.SAMLSPProcessor;
import com.quavoto.sso.sp.saml.AssertionStatement;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthResProcessor extends SAMLSPProcessor {

	protected void doSAMLProcess() throws ProtocolException, HttpException {
		HttpServletRequest request = getRequest();
		HttpServletResponse response = getResponse();

		SAMLRequest samlRequest = getSAMLRequest();
		SPDescriptor spDescriptor = getSPDescriptor();
		if(spDescriptor == null) {
			throw new HttpException("Service Provider Configuration Not Found");
		}

		// set Fail location
		// [request] SSOFailURL
		String failLocation = spDescriptor.getAttribute("SSOFailURL");
		setErrorTarget(failLocation);

		// set RelayState
		setRelayState(samlRequest.getReqRelayState());
		
		// SAML version check
		checkVersion(failLocation, samlRequest);

		// Request의 SAML 객체 가져오기
		Response samlResponse = (Response)samlRequest.getReqSAMLObj();
	
		// Response 상태 코드 확인
		Status status = samlResponse.getStatus();
		// Only the top-level status code is compared with Success; a nested second-level code is
		// used only on the failure branch below.
		StatusCode statusCode = status.getStatusCode();
		String statusCodeURI = statusCode.getValue();

		if("urn:oasis:names:tc:SAML:2.0:status:Success".equals(statusCodeURI)) {
			// 성공일 경우
			List assertions = samlResponse.getAssertions();
			if(assertions == null || assertions.size() == 0) {
				setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Assertion Not Found");
				sendError();
			}
			// Only the first assertion is read; any further assertions in the response are
			// ignored.
			Assertion assertion = (Assertion)assertions.get(0);
	
			Signature signature = assertion.getSignature();
	
			// The assertion signature is checked only when the SP descriptor requires signed
			// assertions. In that case a missing signature, a failed check against the IdP
			// descriptor's public key, or a parse error during verification each end in an
			// AuthnFailed error and a return.
			if(spDescriptor.isAssertionsSigned()) {
				// 서명 여부 확인
				if(signature == null) {
					setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "SAML Message Must Signed");
					sendError();
					return;
				}else{
					// 서명 검증
					IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
					PublicKey publicKey = idpDescriptor.getPublicKey();
	
					try{
						if(!signature.verify(publicKey)) {
							// 사인 검증 실패
							setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Root Message Signature Verify Fail");
							sendError();
							return;
						}
					}catch(SAMLParseException e) {
						// Parsing error
						Logger.errorProc(e);
						setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Root Message Signature Verify Fail");
						sendError();
						return;
					}
				}
			}

			Subject subject = assertion.getSubject();
			String userName = null;
	
			// NameID
			NameID nameID = subject.getNameID();
			// The user name comes from the plain NameID if there is one, else from the
			// EncryptedID. If the subject has neither, userName stays null and the empty check
			// below throws.
			if(nameID == null) {
				// EncryptedID
				EncryptedID encryptedID = subject.getEncryptedID();
				if(encryptedID != null) {
					try {
						// URI -> JCE
						// [request] EncrpytionAlgorithm
						String encAlgorithmURI = spDescriptor.getEncrpytionAlgorithmURI();
						// [request] EncrpytionData
						byte[] keyValue = spDescriptor.getEncryptionKeyData();
						// JCEMapper turns the configured XML Encryption algorithm URI into a JCE
						// key algorithm name. KeyUtil pairs that name with the configured raw key
						// bytes to build the symmetric key that decrypts the identifier.
						String jceAlgorithm = JCEMapper.getJCEKeyAlgorithmFromURI(encAlgorithmURI);
						Key key = KeyUtil.createSymmetricKey(keyValue, jceAlgorithm);
						encryptedID.setDataEncryptKey(key);
						encryptedID.decrypt();
	
						userName = encryptedID.getData();
					} catch (IOException e) {
						setError(e);
						setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", e.getMessage());
						sendError();
					} catch (SAMLParseException e) {
						setError(e);
						setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", e.getMessage());
						sendError();
					}
				}
			}else{
				userName = nameID.getData();
			}

			// An empty identifier, plain or decrypted, is treated the same as a missing one.
			if(userName == null || "".equals(userName)) {
				throw new HttpException("User id is null");
			}

			// Subject Confirmation check
			checkSubjectConfirmation(request, subject, spDescriptor);

			// Assertion Condition Check
			checkCondition(request, assertion.getConditions(), spDescriptor);

			// 모든 검증 통과 후 사용자 정보 확인 완료
			List statements = assertion.getStatements();
			// The statements are wrapped as they come and stored in the session below.
			AssertionStatement assertionStatement = new AssertionStatement(statements);

			// 세션 생성
			createUserSession(request, userName, assertionStatement);

			// 이동
			// Target (success location)
			String successLocation = null;
			// RelayState Origin URL, followed only while it stays on this application
			String relayState = samlRequest.getReqRelayState();
	
			if(isLocalLocation(relayState)) {
				successLocation = relayState;
			}else{
				// [request] SSOSuccessURL
				successLocation = spDescriptor.getAttribute("SSOSuccessURL");
			}
			try{
				// A redirect I/O failure is recorded and reported as Responder / AuthnFailed, even
				// though the session has already been created by then.
				Mover.redirect(response, successLocation);
			}catch(IOException e) {
				setError(e);
				// internal server error
				setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", e.getMessage());
				sendError();
				return;
			}


		}else{
			// For a non-success response, the IdP's own status is passed on: the top-level URI,
			// the nested second-level code if there is one, and the StatusDetail data cast to
			// String.
			ProtocolStatusCode protocolStatusCode = new ProtocolStatusCode(statusCodeURI);

			StatusCode secondLevelStatus = statusCode.getStatusCode();
			if(secondLevelStatus != null) {
				protocolStatusCode.setSecondLevelStatus(secondLevelStatus.getValue());
			}
			StatusDetail statusDetail = status.getStatusDetail();
			if(statusDetail != null) {
				protocolStatusCode.setStatusDetail((String)statusDetail.getData());
			}
			setErrorProtocolStatusCode(protocolStatusCode);
			sendError();
			return;
		}	
	}

	/**
	 * Checks only confirmations whose method is bearer; other methods are skipped, and a null list
	 * passes. For each bearer confirmation it tests NotBefore and NotOnOrAfter when present, the
	 * recipient when WantRecipientCheck is enabled, and the address when present.
	 */
	private void checkSubjectConfirmation(HttpServletRequest request, Subject subject, SPDescriptor spDescriptor) throws ProtocolException {
		List scs = subject.getSubjectConfirmations();
		if(scs == null) {
			return;
		}

		SubjectConfirmation subjectConfirmation = null;
		SubjectConfirmationData subjectConfirmationData = null;
		String method = null;
		String notBefore = null;
		String notOnOrAfter = null;
		String recipient = null;
		String address = null;

		Iterator iterator = scs.iterator();
		for(;iterator.hasNext();) {
			subjectConfirmation = (SubjectConfirmation)iterator.next();
			method = subjectConfirmation.getMethod();
			if("urn:oasis:names:tc:SAML:2.0:cm:bearer".equals(method)) {
				subjectConfirmationData = subjectConfirmation.getSubjectConfirmationData();
				// NotBefore NotOnOrAfter
				notBefore = subjectConfirmationData.getNotBefore();
				if(notBefore != null) {
					// DateTimeUtil does the comparison. This is the confirmation's own time
					// window, checked separately from the assertion's Conditions window in
					// checkCondition.
					if(!DateTimeUtil.assertNotBefore(notBefore)) {
						setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Assertion Not Before Validation");
						sendError();
					}
				}
				notOnOrAfter = subjectConfirmationData.getNotOnOrAfter();
				if(notOnOrAfter != null) {
					// Same check for the upper bound of the confirmation's window.
					if(!DateTimeUtil.assertNotOnOrAfter(notOnOrAfter)) {
						setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Assertion Not On Or After Validation");
						sendError();
					}
				}
				if(spDescriptor.getAttributeBooleanValue("WantRecipientCheck")) {
					recipient = subjectConfirmationData.getRecipient();
					if(recipient != null) {
						String requestURL = request.getRequestURL().toString();
						// an absolute recipient must be this request's URL or the SP's assertion consumer service; a relative one must end the request URL
						if(!requestURL.equals(recipient) && !recipient.equals(spDescriptor.getAssertionConsumerServiceLocation())) {
							// Worked cases: a recipient equal to the request URL or to the SP's
							// ACS location passes at once. A recipient "/sso/acs" passes when the
							// request URL ends with "/sso/acs". Any other recipient that starts
							// with "http" fails, as does a relative one that the request URL does
							// not end with.
							if(recipient.startsWith("http") || !requestURL.endsWith(recipient)) {
								Logger.debugProc(new StringBuffer("Server Request URL : ").append(requestURL).append(", RecipientURL : ").append(recipient).append(" Unmatch!").toString());
								setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Recipient Unmatch");
								sendError();
							}
						}
					}
				}
				address = subjectConfirmationData.getAddress();
				if(address != null) {
					String remoteAddress = request.getRemoteAddr();
					// The address is compared with the servlet's remote address as plain strings.
					// A client seen through a proxy, or an IP written in another textual form,
					// does not match.
					if(!remoteAddress.equals(address)) {
						// client address mismatch
						setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Client Address Mismatch");
						sendError();
					}
				}
			}
		}
	}

	/**
	 * Validates the assertion's Conditions. It checks the time bounds when they are present, then
	 * the audience restrictions. The audience part runs only when the condition list is non-empty
	 * and the SP has an AudienceRestrictionURL configured; null conditions pass.
	 */
	private void checkCondition(HttpServletRequest request, Conditions conditions, SPDescriptor spDescriptor) throws ProtocolException {
		if(conditions == null) {
			return;
		}

		String notBefore = conditions.getNotBefore();
		String notOnOrAfter = conditions.getNotOnOrAfter();

		
		if(notBefore != null) {
			if(!DateTimeUtil.assertNotBefore(notBefore)) {
				setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Assertion Not Before Validation");
				sendError();
			}
		}
		if(notOnOrAfter != null) {
			if(!DateTimeUtil.assertNotOnOrAfter(notOnOrAfter)) {
				setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Assertion Not On Or After Validation");
				sendError();
			}
		}

		// Audience Check
		List conditionList = conditions.getConditions();
		if(conditionList == null || conditionList.size() == 0) {
			return;
		}
		String audienceRestrictionURL = spDescriptor.getAttribute("AudienceRestrictionURL");
		if(Asserter.isNullOrEmpty(audienceRestrictionURL)){
			// 설정 파일에 AudienceRestriction URL 정보가 없음
			return;
		}

		Iterator cdtI = conditionList.iterator();
		Condition condition = null;
		// audienceCheck records that at least one AudienceRestriction exists, and audienceMismatch
		// stays true until a listed audience equals the configured URL. Example: with restrictions
		// [A, B] and [C] and configured B, the first matches and the second is skipped, so the
		// check passes. With configured D it fails, and with no AudienceRestriction at all it
		// passes.
		boolean audienceCheck = false;
		boolean audienceMismatch = true;
		for(;cdtI.hasNext();) {
			condition = (Condition)cdtI.next();
			if(condition instanceof AudienceRestriction) {
				audienceCheck = true;
				// Once a match is found, later restrictions are skipped but still set
				// audienceCheck.
				if(!audienceMismatch) {
					continue;
				}
				AudienceRestriction audienceRestriction = (AudienceRestriction)condition;
				List audienceList = audienceRestriction.getAudiences();
				// A restriction with a null audience list cannot produce a match.
				if(audienceList == null){
					continue;
				}

				Iterator audienceIterator = audienceList.iterator();
				Audience audience = null;
				String audienceURI =null;
				for(;audienceIterator.hasNext();) {
					audience = (Audience)audienceIterator.next();
					audienceURI = audience.getURI();
					Logger.debugProc(new StringBuffer("Audience Check : requested URI : ").append(audienceRestrictionURL).append(", Audience : ").append(audienceURI).toString());
					if(audienceRestrictionURL.equals(audienceURI)) {
						// 일치하는 Audience 가 있으면 검사 종료
						audienceMismatch = false;
						break;
					}
				}
			}
		}
		if(audienceCheck && audienceMismatch) {
			setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", "Audience Mismatch");
			sendError();
		}
	}

	/**
	 * Starts with getSession(false), so no session is created just to be copied.
	 */
	private void createUserSession(HttpServletRequest request, String userName, AssertionStatement assertionStatement){
		// a session from before the login is renewed with its attributes, so a session id planted beforehand does not carry the login
		HttpSession session = request.getSession(false);
		Map attributes = new HashMap();
		if(session != null) {
			Enumeration names = session.getAttributeNames();
			while(names.hasMoreElements()) {
				String name = (String)names.nextElement();
				attributes.put(name, session.getAttribute(name));
			}
			// Attributes are copied out before invalidate, because an invalidated session can no
			// longer be read. They are then put into the fresh session, so only the session id
			// changes.
			session.invalidate();
		}
		session = request.getSession(true);
		Iterator iterator = attributes.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			session.setAttribute((String)entry.getKey(), entry.getValue());
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(userName);

		// The user info holds only the user id. The lock flag is reset to false here;
		// ForceAuthnReqProcessor sets the same key to true before a forced login.
		session.setAttribute("com.quavoto.sso.saml.sp.session.user_info", userInfo);
		session.setAttribute("saml.sso.is.session.lock", Boolean.FALSE);
		session.setAttribute("com.quavoto.sso.saml.sp.session.assertion.statements", assertionStatement);
	}
}
