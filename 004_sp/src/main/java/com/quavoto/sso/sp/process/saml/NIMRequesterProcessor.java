/*
 * Builds a signed SAML ManageNameIDRequest and sends it from the service provider to the identity
 * provider over the HTTP-POST binding, driven by the current HTTP request. The remote user
 * supplies the current name identifier. The New-User-NameID header supplies either a replacement
 * identifier or the word terminate, and the Relay-State header is passed through unchanged.
 * doSAMLProcess reads the SP and IDP descriptors and picks a format with getNameIDFormat. It calls
 * setEncNameID for each identifier that is to be encrypted, then hands the request to the
 * binding's sender, which writes to the servlet response.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.DataConverter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.core.EncryptedElementType;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.metadata.NameIDFormat;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.protocol.NewEncryptedID;
import com.quavoto.sso.saml.protocol.NewID;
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
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import java.io.IOException;
import java.security.Key;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * NIM(Name ID Management) 요청처리 클래스
 */
public class NIMRequesterProcessor extends SAMLSPProcessor {

    /**
     * Chooses the request mode from two inputs. An empty remote user means no current identifier
     * is sent, and a terminate header means a Terminate element is sent instead of a new
     * identifier. For example, remote user "alice" with header "bob" gives a NameID of alice plus
     * a NewID of bob.
     */
    protected void doSAMLProcess() throws ProtocolException, HttpException {

        // The same binding URI selects both the IDP endpoint and the sender, so the message format
        // and the target location match.
        final String protocolBinding = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

        HttpServletRequest request = getRequest();
        HttpServletResponse response = getResponse();

        String nameIdData = request.getRemoteUser();
        String newNameID = request.getHeader("New-User-NameID");
        String relayState = request.getHeader("Relay-State");

        // Asserter.isNullOrEmpty treats both an unauthenticated request and an empty user name as
        // having no current identifier.
        boolean newAccount = Asserter.isNullOrEmpty(nameIdData);
        boolean terminated = "terminate".equalsIgnoreCase(newNameID);
        // Terminating needs an existing identifier to name, so a terminate request without a
        // remote user is rejected before any descriptor is read.
        if (newAccount && terminated) {
            throw new RuntimeException("Terminiated NameID not found");
        }

        // SPDescriptor
        SPDescriptor spDescriptor = getSPDescriptor();

        // NIM 요청에 사용할 NameIDFormat을 결정한다.
        // SP의 metadata에서 지원 가능한 형식을 가져와 사용한다. 없으면 기본 이메일 형식을 사용한다.
        String nameIDFormat = getNameIDFormat(spDescriptor);

        // IDPDescriptor
        IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
        // The IDP metadata must declare a ManageNameIDService for HTTP-POST; its location becomes
        // the POST target.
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

        // wantNameIDEncryption인 경우
        boolean wantNameIDEnc = DataConverter.toBoolean(spDescriptor.getAttribute("WantNameIDEncryption"));
        // Encryption is requested by the SP attribute but is used only when the IDP descriptor has
        // an algorithm URI, a key size above -1 and key data. Otherwise it is downgraded to plain
        // identifiers with a warning rather than failing the request.
        if (wantNameIDEnc) {
            if (idpDescriptor.getEncrpytionAlgorithmURI() == null || idpDescriptor.getEncrpytionKeySize() <= -1 || idpDescriptor.getEncryptionKeyData() == null) {
                Logger.warnProc("Data Encryption Config Error for " + idpDescriptor.getID());
                wantNameIDEnc = false;
            } else {
                wantNameIDEnc = true;
            }
        }

        // Account 연동인 경우
        if (newAccount == false) {
            // NameID 사용암호화 옵션 확인
            if (wantNameIDEnc) {
                // EncryptedID 구축
                EncryptedID encryptedID = new EncryptedID();
                setEncNameID(encryptedID, idpDescriptor, nameIDFormat, nameIdData);
                manageNameIDRequest.setEncryptedID(encryptedID);
            } else {
                // NameID 구축
                NameID nameID = new NameID();
                nameID.setData(nameIdData);
                nameID.setFormat(nameIDFormat);
                manageNameIDRequest.setNameID(nameID);
            }
        }

        // 연동 해제 모드 인경우
        if (terminated == true) {
            // Terminate 생성
            manageNameIDRequest.setTerminate(new Terminate());
        }
        // 수정 모드 인 경우
        else {
            // NameID 사용암호화 옵션 확인
            if (wantNameIDEnc == true) {
                // NewEncryptedID 구축
                NewEncryptedID encryptedID = new NewEncryptedID();
                setEncNameID(encryptedID, idpDescriptor, nameIDFormat, newNameID);
                manageNameIDRequest.setNewEncryptedID(encryptedID);
            } else {
                // NewID 구축
                NewID newID = new NewID();
                // Unlike the NameID above, the new identifier is sent without a format attribute.
                newID.setData(newNameID);
                manageNameIDRequest.setNewID(newID);
            }
        }

        // Signature 생성
        Signature signature = new Signature();
        // The signature uses the SP key pair and method, and the sender receives the same method
        // and private key for the binding-level signing.
        manageNameIDRequest.setSignature(signature);
        signature.setPrivateKey(spDescriptor.getPrivateKey());
        signature.setPublicKey(spDescriptor.getPublicKey());
        signature.setSignatureMethod(spDescriptor.getSignatureMethodURI());

        Logger.debugProc("ManageNameIDRequest NameID : " + nameIdData + ", NewID : " + newNameID);

        // NIM 요청 메시지전송
        SenderFactory senderFactory = SenderFactory.getInstance();
        Sender sender = senderFactory.getSender(protocolBinding);
        // The HTTP-POST sender writes its output to the servlet response, so nothing else should
        // write to the response after this call.
        sender.messageSend(manageNameIDRequest, relayState, response, serviceLocation, spDescriptor.getSignatureMethodURI(), spDescriptor.getPrivateKey());
    }

    /**
     * Returns the first metadata entry that is non-null and has a non-empty URI. For example, with
     * [null, URI "", URI persistent] it returns the persistent URI.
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

        // This also covers a null or empty list, and a list whose entries all lack a usable URI.
        if (reqNameIDFormat == null) {
            reqNameIDFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
        }

        return reqNameIDFormat;
    }

    /**
     * Builds a symmetric key from the IDP's configured key bytes and the JCE algorithm name mapped
     * from its URI. It then stores the URI, the key and the plain value on the element.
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
            // A key that cannot be built aborts the whole request unchecked, after it has been
            // logged.
            throw new RuntimeException(e);
        }

        encryptedID.setDataEntryptAlgorithmURI(algorithmURI);
        encryptedID.setDataEncryptKey(key);
        encryptedID.setData(data);
    }

}
