/*
 * Handles a ManageNameIDRequest from the identity provider and answers with a
 * ManageNameIDResponse. The request is rejected unless this SP has a local NameIDManager or a
 * partner manage URL, and unless it carries a signature that verifies against the IDP public key.
 * The current and new identifiers are then read in plain or decrypted form. A terminate, new or
 * change operation goes to the local manager first, then to the partner URL. Each outcome is
 * collected as top-level, second-level and detail status strings, with a labeled break leaving the
 * checks early, and createStatus turns them into the reply sent over SOAP or HTTP-Redirect. A
 * partner that ends processing may instead answer the HTTP request directly.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import org.apache.xml.security.algorithms.JCEMapper;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.core.EncryptedElementType;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.protocol.ManageNameIDResponse;
import com.quavoto.sso.saml.protocol.NewEncryptedID;
import com.quavoto.sso.saml.protocol.NewID;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.StatusDetail;
import com.quavoto.sso.saml.protocol.Terminate;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.http.HttpClientService;
import com.quavoto.sso.server.http.HttpClientServiceFactory;
import com.quavoto.sso.server.http.Response;
import com.quavoto.sso.server.nameid.NameIDManager;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.KeyUtil;
import com.quavoto.sso.server.util.SAMLEnvUtil;
import com.quavoto.sso.sp.nameid.NameIDBean;
import com.quavoto.sso.sp.nameid.NameIDManagerFactory;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>NameIDManage에서는 이름식별자를 변경하기 위해 
 * IDP에서는 ManageNameIDRequest을 보내면 
 * 처리하여 ManageNameIDResponse를 돌려준다</p>
 * 
 */
public class NIMReqProcessor extends SAMLSPProcessor {

	@Override
	protected void doSAMLProcess() throws ProtocolException, HttpException {
		HttpServletResponse response = getResponse();
		SAMLRequest samlRequest = getSAMLRequest();
		// The parent has already parsed the request object; the cast assumes it is a
		// ManageNameIDRequest.
		ManageNameIDRequest manageNameIDRequest = (ManageNameIDRequest)samlRequest.getReqSAMLObj(); //요청 정보
		// The relay state is echoed back unchanged with the response.
		String relayState = samlRequest.getReqRelayState(); //요청기원 복귀 경로
		
		/* start : parameter */
		String spID = getSPID(); //SPID
		
		//로컬 사용자ID -> 글로벌 사용자ID 또는 원본 사용자ID 매핑 및 변경 관리자 취득
		NameIDManagerFactory nameIDManagerFactory = new NameIDManagerFactory();
		// Either value may be null; only when both are null does the SP lack any way to process
		// the request.
		NameIDManager nameIDManager = nameIDManagerFactory.getNameIDManager(spID);
		String nameIDManageURL = nameIDManagerFactory.getNameIDManageURL(spID);
		
		IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
		SPDescriptor spDescriptor = DescriptorFactory.getSPDescriptor(spID);
		
		/* start : send */
		//response 생성 시작
		ManageNameIDResponse manageNameIDResponse = new ManageNameIDResponse();
		String responseID = SAMLEnvUtil.createID();
		String issueInstant = DateTimeUtil.getDateAndTime();
		
		Issuer issuer = new Issuer();
		issuer.setData(spID);
		
		manageNameIDResponse.setID(responseID);
		manageNameIDResponse.setIssueInstant(issueInstant);
		// InResponseTo ties the reply to the request ID so the IDP can match them.
		manageNameIDResponse.setInResponseTo(manageNameIDRequest.getID());
		manageNameIDResponse.setIssuer(issuer);
		
		String topLevelCode = null;
		String secondLevelCode = null;
		String messageDetail = null;
		// Every failure below sets the three status strings and breaks out of this labeled block,
		// jumping straight to building the response after it.
		nameIDCheck:
		if( nameIDManager == null && nameIDManageURL == null){ //수신 가능한 프로세서 없음
			topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
			secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported";
		}else{
			Signature signature = manageNameIDRequest.getSignature(); //서명정보 get
			if( signature == null){ //서명정보 부재시 에러 리턴
				topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
				secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
				messageDetail = "ManageNameIDRequest must sign";
			}else{ //서명정보 검증
				// Verification uses the public key from the IDP descriptor; a false result and a
				// SAMLParseException both end as Requester/RequestDenied, each with its own detail
				// text.
				PublicKey publicKey = idpDescriptor.getPublicKey();
				try {
					//true/false return : equal unequal
					if(signature.verify(publicKey) == false) {
						topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
						secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
						messageDetail = "ManageNameIDRequest Signature Verify Fail";
					}else { //서명정보 검증성공
						boolean isNew = false; //기존 nameid가 없으면 신규 nameid 등록으로 판단
						String nameIDData = null;
				
						NameID nameID = manageNameIDRequest.getNameID();
						// Current identifier: a plain NameID is used first, otherwise an
						// EncryptedID is decrypted with the SP key. With neither present, the
						// request is treated as registering a new identifier and nameIDData stays
						// null.
						if(nameID == null) { //존재하지 않으면 enc 확인 및 복호화
							EncryptedID encryptedID = manageNameIDRequest.getEncryptedID();
							if(encryptedID == null){ // 존재하지 않으면 nameid가 new인지 확인 
								isNew = true;
							}else { //복호화 필요
								try {
									nameIDData = decryptNameID(encryptedID, spDescriptor);
								} catch (Exception e) {
									Logger.errorProc(e);
									topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
									secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
									messageDetail = new StringBuffer("EncryptedID Decrypt Fail : ").append(e.getMessage()).toString();
									break nameIDCheck;
								}
							}
						}else{
							nameIDData = nameID.getData();
						}
						
						/* start : parameter safe check */
						boolean isTerminate = false; //변경대상 nameid 삭제처리
						String newIDData = null;
						// The new identifier follows the same pattern. When neither NewID nor
						// NewEncryptedID is present, a Terminate element is required; otherwise
						// the request fails with InvalidAttrNameOrValue.
						NewID newID = manageNameIDRequest.getNewID();
						if(newID == null){ //존재하지 않으면 enc 확인 및 복호화
							NewEncryptedID newEncryptedID = manageNameIDRequest.getNewEncryptedID();
							if(newEncryptedID == null){ //존재하지 않으면 terminate 요청인지 확인
								Terminate terminate = manageNameIDRequest.getTerminate();
								if( terminate == null ){ //새 ID도 terminate도 없으면 오류
									topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
									secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue";
									messageDetail = "New NameID Not Found";
									break nameIDCheck;
								}else {
									isTerminate = true;
								}
							}else { //복호화 필요
								try {
									newIDData = decryptNameID(newEncryptedID, spDescriptor);
								} catch (Exception e) {
									Logger.errorProc(e);
									topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
									secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
									messageDetail = new StringBuffer("NewEncryptedID Decrypt Fail : ").append(e.getMessage()).toString();
									break nameIDCheck;
								}
							}
						}else {
							newIDData = newID.getData();
						}
						/* end : parameter safe check */
			
						if(nameIDManager != null) {
							try {
								handleManageNameIDRequest(nameIDManager, spDescriptor, isTerminate, nameIDData, isNew, newIDData);
								topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Success";
							}catch(ProtocolException e) {//SAML 자체처리실패(NameID 처리실패)
								ProtocolStatusCode protocolStatusCode = e.getStatusCode();
								topLevelCode = protocolStatusCode.getTopLevelStatus();
								secondLevelCode = protocolStatusCode.getSecondLevelStatus();
								// A failure in the local manager carries its own status triple,
								// which is copied here as-is.
								messageDetail = protocolStatusCode.getStatusDetail();
								break nameIDCheck;
							}
						}
						
						// When both handlers exist, the partner's outcome decides the reply and
						// overrides the local Success set above.
						if(Asserter.isNotNullAndNotEmpty(nameIDManageURL)){ //NameIDManageURL 호출 (연계기관 처리)
							ProtocolStatusCode statusCode = new ProtocolStatusCode();
							
							try {
								// Operation precedence is terminate, then new, then change. For
								// example, a request with no current identifier and NewID abc
								// sends mod=new with newnameid=abc.
								Response svcRes = executeNameIDManageURL(nameIDManageURL,
										(isTerminate) ? NameIDBean.NIM_TERMINATE 
												:(isNew) ? NameIDBean.NIM_NEW 
														: NameIDBean.NIM_MOD, nameIDData, newIDData, statusCode);
								
								boolean continuous = true; //추가 호출 처리중..
								// Only a Process_Continue header equal to false, in any letter
								// case, stops continuation; a missing header keeps continuous
								// true.
								String headerValue = svcRes.getHeader("Process_Continue");
								if("false".equalsIgnoreCase(headerValue)){//수동 처리됨(응답이 넘어옴)
									continuous = false;
								}
								
								Logger.debugProc(new StringBuffer("url : ").append(nameIDManageURL)
										.append(" continuous : ").append(headerValue).toString());
								
								// A SOAP request always gets a SAML response built from the
								// partner's status. For other bindings, the partner's own body is
								// relayed only when it reported Process_Continue false.
								String requestBinding = samlRequest.getBindingURI();
								//SOAP 바인딩이 아니고 처리가 끝났으면 연계기관 응답을 그대로 전달
								if ( continuous || requestBinding.equals("urn:oasis:names:tc:SAML:2.0:bindings:SOAP")) {
									// 요청 추가처리 하기 위해 계속 진행
									topLevelCode = statusCode.getTopLevelStatus();
									secondLevelCode = statusCode.getSecondLevelStatus();
									messageDetail =  statusCode.getStatusDetail();
									
								}else {
									//처리완료 result response, written as bytes in the charset of the partner's Content-Type (print fails beyond Latin-1)
									String contentType = svcRes.getHeader("Content-Type");
									if(contentType != null) {
										response.setContentType(contentType);
									}
									// Returning here sends no ManageNameIDResponse; the partner's
									// body is the whole reply.
									ServletOutputStream servletOut = response.getOutputStream();
									servletOut.write( svcRes.getResponse().getBytes(response.getCharacterEncoding()) );
									return;
								}
							}catch(IOException e){ //HTTP 프로토콜 처리 실패
								  // Network failures while calling the partner become
								  // Responder/AuthnFailed; an HttpException from the call is not
								  // caught here and leaves this method.
								  Logger.errorProc(e);
								  topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
								  secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
								  messageDetail = new StringBuffer("NameIDManageURL invoking fail : ").append(e.getMessage()).toString();
							}
						} 
					} //end signature verify
				}catch (SAMLParseException e){ //서명검증 실패
					Logger.errorProc(e);
					topLevelCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
					secondLevelCode = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
					messageDetail = new StringBuffer("ManageNameIDRequest Signature Verify Fail : ").append(e.getMessage()).toString();
				} //end try~catch:signature verify
			} //end if:signature check
		}
		/* end : send */

		String requestBinding = samlRequest.getBindingURI();//for Protocol Binding
		
		/* start : binding check */
		String protocolBinding = null;
		// SOAP requests are answered over SOAP; every other binding, HTTP-POST for instance, is
		// answered with HTTP-Redirect.
		if ( requestBinding.equals("urn:oasis:names:tc:SAML:2.0:bindings:SOAP")) {
			protocolBinding = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
		}else {
			protocolBinding = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
		}
		
		/* end : status */
		Status status = createStatus(topLevelCode, secondLevelCode, messageDetail);
		// The status is built once, after every branch has settled the three strings.
		manageNameIDResponse.setStatus(status);
		/* end : response */
		
		/* start : message send */
		ManageNameIDService manageNameIDService = idpDescriptor.getManageNameIDService(protocolBinding);
		SenderFactory senderFactory = SenderFactory.getInstance();
		Sender sender = senderFactory.getSender(protocolBinding);
		sender.messageSend(manageNameIDResponse, relayState, response, manageNameIDService.getResponseLocation(), 
				spDescriptor.getSignatureMethodURI(), spDescriptor.getPrivateKey() );
		/* end : message send */
	}

	//요청 종류에 따라 terminate / new / change 중 하나를 수행
	private void handleManageNameIDRequest( NameIDManager nameIDManager, SPDescriptor spDescriptor, boolean isTerminate, String nameIDData, boolean isNew, String newIDData ) throws ProtocolException{
		// Any exception from the manager is logged, wrapped as Requester/UnknownPrincipal with its
		// message, and rethrown as a ProtocolException whose status doSAMLProcess copies into the
		// reply.
		try{
			String spID = spDescriptor.getID();
			if(isTerminate){
				nameIDManager.terminateNameID(spID, nameIDData);
			}else if(isNew){
				nameIDManager.newNameID(spID, newIDData);
			}else{
				nameIDManager.changeNameID(spID, nameIDData, newIDData);
			}
		}catch(Exception e){
			Logger.errorProc(e);
			ProtocolStatusCode protocolStatus = new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal",
					new StringBuffer("NameID Process Fail : ").append(e.getMessage()).toString()); //요청자가 알 수 없는 사용자
			throw new ProtocolException(protocolStatus, null, e);
		}
	}
	//처리제어 - 연계기관 처리 - 호출 - (처리결과)
	private Response executeNameIDManageURL( String nameIDManageURL, int mod, String nameID, String newNameID, ProtocolStatusCode statusCode ) throws HttpException, IOException{
		// Parameters are sent as a UTF-8 form POST; a mod value matching no case adds no
		// parameters at all.
		HttpClientServiceFactory httpClientServiceFactory = HttpClientServiceFactory.getInstance();
		HttpClientService httpClientService = httpClientServiceFactory.createService();
		httpClientService.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		switch(mod){
			case NameIDBean.NIM_NEW:
				httpClientService.addParam("mod", "new");
				httpClientService.addParam("newnameid", newNameID);
				break;
			case NameIDBean.NIM_MOD:
				httpClientService.addParam("mod", "upd");
				httpClientService.addParam("nameid", nameID);
				httpClientService.addParam("newnameid", newNameID);
				break;
			case NameIDBean.NIM_TERMINATE:
				httpClientService.addParam("mod", "terminate");
				httpClientService.addParam("nameid", nameID);
				break;
		}
		Response response = null;
		try {
			response = httpClientService.doPost(nameIDManageURL);
		} catch (org.apache.commons.httpclient.HttpException e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		}
		
		int responseStatus = response.getStatus();
		if(Logger.isProcDebug()) {
			Logger.debugProc(new StringBuffer("url : ").append(nameIDManageURL)
					.append(" statusCode : ").append(responseStatus).append(" content : ").append(response.getResponse()).toString());
		}
		
		// Status mapping by example: 200 and 300 both give Success, 404 gives
		// Requester/NoAuthnContext, 503 gives Requester/RequestDenied, and 302 or 600 fall through
		// to Requester/UnsupportedBinding. Every non-success case copies the partner's body into
		// the detail.
		if( responseStatus >= 200 && responseStatus <= 300) {
			statusCode.setTopLevelStatus("urn:oasis:names:tc:SAML:2.0:status:Success");
		}else if( responseStatus >= 400 && responseStatus < 500) {//호출 상대방의 잘못
			statusCode.setTopLevelStatus("urn:oasis:names:tc:SAML:2.0:status:Requester");
			statusCode.setSecondLevelStatus("urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
			statusCode.setStatusDetail(response.getResponse());
		}else if( responseStatus >= 500 && responseStatus < 600) {//Server Error 발생
			statusCode.setTopLevelStatus("urn:oasis:names:tc:SAML:2.0:status:Requester");
			statusCode.setSecondLevelStatus("urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
			statusCode.setStatusDetail(response.getResponse());
		}else {//그외 리퀘스트 요청 미지원
			statusCode.setTopLevelStatus("urn:oasis:names:tc:SAML:2.0:status:Requester");
			statusCode.setSecondLevelStatus("urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding");
			statusCode.setStatusDetail(response.getResponse());
		}
		// The status holder passed in is filled as a side effect, and the raw response is returned
		// so the caller can read its headers and body.
		return response;
	}
	//SP 설정의 대칭키로 복호화
	private String decryptNameID(EncryptedElementType encryptedNameID, SPDescriptor spDescriptor ) throws IOException, SAMLParseException {
		// Apache Santuario's JCEMapper maps the algorithm URI to a JCE key algorithm name, and the
		// SP's configured key bytes become a symmetric key of that algorithm.
		String encAlgorithmURI = spDescriptor.getEncrpytionAlgorithmURI();
		byte[] keyValue = spDescriptor.getEncryptionKeyData();
		String jceAlgorithm = JCEMapper.getJCEKeyAlgorithmFromURI(encAlgorithmURI);
		Key key = KeyUtil.createSymmetricKey(keyValue, jceAlgorithm);
		encryptedNameID.setDataEncryptKey(key);
		// The key must be set before decrypt is called; the plaintext identifier is then read back
		// as the element's data.
		encryptedNameID.decrypt();
		return encryptedNameID.getData();
	}
	//SAML 상태 반환
	private Status createStatus(String topLvlCodeStr, String secondLvlCodeStr, String detailMsg){
		Status status = new Status();
		//top
		StatusCode topLvlCode = new StatusCode();
		topLvlCode.setValue(topLvlCodeStr);
		//second
		if(Asserter.isNotNullAndNotEmpty(secondLvlCodeStr)){
			StatusCode secondLvlCode = new StatusCode();
			secondLvlCode.setValue(secondLvlCodeStr);
			topLvlCode.setStatusCode(secondLvlCode);
		}
		status.setStatusCode(topLvlCode);
		// The detail element is left out when the message is null or empty.
		if(Asserter.isNotNullAndNotEmpty(detailMsg)){
			StatusDetail statusDetail = new StatusDetail();
			statusDetail.setData(detailMsg);
			status.setStatusDetail(statusDetail);
		}
		return status;
	}
}
