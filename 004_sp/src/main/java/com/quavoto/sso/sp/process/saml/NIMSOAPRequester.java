/*
 * Sends a ManageNameIDRequest to the identity provider over the SOAP binding and waits for the
 * answer instead of redirecting the browser. The caller supplies a NameIDBean as a request
 * attribute. The bean's status selects new, terminate or modify mode, and its parse methods supply
 * the identifier values. The outcome, whether the IDP's Status or a locally built failure status,
 * is written back into the same bean, where the caller reads it after doProcess returns.
 * getNameIDFormat and setEncNameID behave as their counterparts in the HTTP-POST requester.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.core.EncryptedElementType;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.metadata.NameIDFormat;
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
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.KeyUtil;
import com.quavoto.sso.server.util.SAMLEnvUtil;
import com.quavoto.sso.sp.nameid.NameIDBean;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import java.io.IOException;
import java.security.Key;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * NIM(Name ID Management) 요청처리 클래스
 */
public class NIMSOAPRequester extends SAMLSPProcessor {

    /**
     * Left empty because all the work, including sending, happens in the overridden doProcess.
     */
    protected void doSAMLProcess() throws ProtocolException, HttpException {
        // 처리는 doProcess에서 수행한다.
    }

    protected void doProcess() throws HttpException {

        // SOAP is a direct back-channel call, so the sender returns the IDP's response object
        // instead of writing to the servlet response.
        final String protocolBinding = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";

        HttpServletRequest request = getRequest();

        // NameIDBean
        NameIDBean nameIDBean = (NameIDBean) request.getAttribute("com.exsignon.sp.nameidBean");

        // Without the bean there is neither an identifier nor a place to report the result, so the
        // request fails at once.
        if (nameIDBean == null) {
            throw new RuntimeException("NameIDBean Attribute not found (attribute name : com.exsignon.sp.nameidBean)");
        }

        // SPDescriptor
        SPDescriptor spDescriptor = getSPDescriptor();

        // NIM 요청에 사용할 NameIDFormat을 결정한다.
        // SP의 metadata에서 지원 가능한 형식을 가져와 사용한다. 없으면 기본 이메일 형식을 사용한다.
        String nameIDFormat = getNameIDFormat(spDescriptor);

        // IDPDescriptor
        IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
        ManageNameIDService manageNameIDService = idpDescriptor.getManageNameIDService(protocolBinding);
        String serviceLocation = manageNameIDService.getLocation();

        // 메시지ID 생성
        String messageID = SAMLEnvUtil.createID();

        // 현재 시간 생성
        String issueInstant = DateTimeUtil.getDateAndTime();

        // ManageNameIDRequest생성
        ManageNameIDRequest manageNameIDRequest = new ManageNameIDRequest();
        manageNameIDRequest.setID(messageID);
        manageNameIDRequest.setIssueInstant(issueInstant);

        // Issuer생성
        Issuer issuer = new Issuer();
        issuer.setData(spDescriptor.getID());
        manageNameIDRequest.setIssuer(issuer);

        // NameID 암호화 여부
        boolean wantNameIDEnc = true;
        // Encryption is on by default here with no SP attribute to switch it. It is turned off
        // only when the IDP descriptor lacks an algorithm URI, a key size above -1 or key data.
        if (idpDescriptor.getEncrpytionAlgorithmURI() == null || idpDescriptor.getEncrpytionKeySize() <= -1 || idpDescriptor.getEncryptionKeyData() == null) {
            Logger.warnProc("Data Encryption Config Error for " + idpDescriptor.getID());
            wantNameIDEnc = false;
        }

        // Any status other than NIM_NEW and NIM_TERMINATE is handled as a modification.
        int status = nameIDBean.getStatus();

        // 생성 모드 인 경우 (status 1)
        if (status == NameIDBean.NIM_NEW) {
            // NewID 처리
            String newNameID = nameIDBean.parseNewNameIDToJSON();

            // NameID 사용암호화 옵션 확인
            if (wantNameIDEnc) {
                // NewEncryptedID 구축
                NewEncryptedID encryptedID = new NewEncryptedID();
                // New mode sends only the new identifier; no current NameID or EncryptedID is
                // included.
                setEncNameID(encryptedID, idpDescriptor, nameIDFormat, newNameID);
                manageNameIDRequest.setNewEncryptedID(encryptedID);
            } else {
                // NewID 구축
                NewID newID = new NewID();
                newID.setData(newNameID);
                manageNameIDRequest.setNewID(newID);
            }

            Logger.debugProc("ManageNameIDRequest NewID : " + newNameID);
        } else {
            // EncryptedID 처리
            String nameIdData = nameIDBean.parseNameIDToJSON();

            // NameID 사용암호화 옵션 확인
            if (wantNameIDEnc) {
                // EncryptedID 구축
                EncryptedID encryptedID = new EncryptedID();
                // The terminate and modify modes both carry the current identifier, which comes
                // from the bean as JSON text.
                setEncNameID(encryptedID, idpDescriptor, nameIDFormat, nameIdData);
                manageNameIDRequest.setEncryptedID(encryptedID);
            } else {
                // NameID 구축
                NameID nameID = new NameID();
                nameID.setData(nameIdData);
                nameID.setFormat(nameIDFormat);
                manageNameIDRequest.setNameID(nameID);
            }

            // 연동 해제 모드 인경우 (status 3)
            if (status == NameIDBean.NIM_TERMINATE) {
                // Terminate 생성
                manageNameIDRequest.setTerminate(new Terminate());

                Logger.debugProc("ManageNameIDRequest Terminate Mode NameID : " + nameIdData);
            }
            // 수정 모드 인 경우
            else {
                // NewID 처리
                String newNameID = nameIDBean.parseNewNameIDToJSON();

                // NameID 사용암호화 옵션 확인
                if (wantNameIDEnc == true) {
                    // NewEncryptedID 구축
                    NewEncryptedID encryptedID = new NewEncryptedID();
                    // Modify mode adds the replacement identifier next to the current one; like
                    // the NewID, it carries no format.
                    setEncNameID(encryptedID, idpDescriptor, nameIDFormat, newNameID);
                    manageNameIDRequest.setNewEncryptedID(encryptedID);
                } else {
                    // NewID 구축
                    NewID newID = new NewID();
                    newID.setData(newNameID);
                    manageNameIDRequest.setNewID(newID);
                }

                Logger.debugProc("ManageNameIDRequest Modified Mode NameID : " + nameIdData + " NewNameID : " + newNameID);
            }
        }

        // Signature 생성
        Signature signature = new Signature();
        manageNameIDRequest.setSignature(signature);
        signature.setPrivateKey(spDescriptor.getPrivateKey());
        signature.setPublicKey(spDescriptor.getPublicKey());
        signature.setSignatureMethod(spDescriptor.getSignatureMethodURI());

        // NIM 요청 메시지전송
        SenderFactory senderFactory = SenderFactory.getInstance();
        Sender sender = senderFactory.getSender(protocolBinding);

        Status resultStatus = null;
        try {
            // The call blocks until the IDP answers, and the result must be a
            // ManageNameIDResponse.
            ManageNameIDResponse manageNameIDResponse = (ManageNameIDResponse) sender.messageSend(manageNameIDRequest, nameIDBean.getRelayState(), serviceLocation, spDescriptor
                    .getSignatureMethodURI(), spDescriptor.getPrivateKey());

            resultStatus = manageNameIDResponse.getStatus();
        } catch (Exception e) {
            // Any failure during the send, including an unexpected response type or a null
            // response, is turned into a status rather than thrown. The caller then always finds a
            // result on the bean.
            Logger.errorProc(e);

            resultStatus = new Status();

            StatusCode statusCode = new StatusCode();
            resultStatus.setStatusCode(statusCode);
            // The locally built status uses the Requester top-level code with no nested code.
            statusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:Requester");

            StatusDetail statusDetail = new StatusDetail();
            resultStatus.setStatusDetail(statusDetail);
            // The detail holds the exception object itself, not a String message.
            statusDetail.setData(e);
        }

        // Only the Status is kept; the rest of the response is not passed on.
        nameIDBean.setResultStatus(resultStatus);
    }

    /**
     * Returns the first metadata format with a non-empty URI, or the emailAddress format when none
     * qualifies.
     */
    private String getNameIDFormat(SPDescriptor spDescriptor) {
        String reqNameIDFormat = null;
        List nameIDFormats = spDescriptor.getNameIDFormats();
        if (nameIDFormats != null && nameIDFormats.size() > 0) {
            Iterator nameIDFormatIter = nameIDFormats.iterator();
            while (nameIDFormatIter.hasNext()) {
                NameIDFormat nameIDFormat = (NameIDFormat) nameIDFormatIter.next();
                if (nameIDFormat != null && Asserter.isNotNullAndNotEmpty(nameIDFormat.getURI()) == true) {
                    reqNameIDFormat = nameIDFormat.getURI();
                    break;
                }
            }
        }

        if (reqNameIDFormat == null) {
            reqNameIDFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
        }

        return reqNameIDFormat;
    }

    /**
     * Key creation failures are logged and rethrown unchecked. They are thrown before the send, so
     * the catch block above does not turn them into a status.
     */
    private void setEncNameID(EncryptedElementType encryptedID, IDPDescriptor idpDescriptor, String reqNameIDFormat, String data) {
        byte[] keyData = idpDescriptor.getEncryptionKeyData();
        String algorithmURI = idpDescriptor.getEncrpytionAlgorithmURI();
        String algorithm = KeyUtil.translateJCEKeyAlgorithm(algorithmURI);
        Key key = null;
        try {
            key = KeyUtil.createSymmetricKey(keyData, algorithm);
        } catch (IOException e) {
            Logger.errorProc(e);
            throw new RuntimeException(e);
        }

        encryptedID.setDataEntryptAlgorithmURI(algorithmURI);
        encryptedID.setDataEncryptKey(key);
        encryptedID.setData(data);
    }
}
