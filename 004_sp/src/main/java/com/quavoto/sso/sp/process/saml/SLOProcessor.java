/*
 * Handles a logout request sent by the identity provider. It checks the SAML version, removes the
 * local user info from the session and runs the configured logout hook. It then answers with a
 * Success LogoutResponse over the identity provider's single logout binding.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.protocol.LogoutRequest;
import com.quavoto.sso.saml.protocol.LogoutResponse;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SLOProcessor extends SLOAbstractProcessor {
    
    @Override
    protected void doSAMLProcess() throws ProtocolException, HttpException {
        HttpServletRequest request = this.getRequest();
        HttpServletResponse response = this.getResponse();
        
        SAMLRequest samlRequest = this.getSAMLRequest();
        IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
        
        SPDescriptor spDescriptor = this.getSPDescriptor();
        if(spDescriptor == null){
            throw new HttpException("Service Provider Configuration Not Found");
        }
        String providerID = spDescriptor.getID();
        
        // The cast relies on the SAMLRequest already holding a parsed LogoutRequest. Version
        // errors are sent to the identity provider's error URL.
        LogoutRequest logoutRequest = (LogoutRequest)samlRequest.getReqSAMLObj();
        checkVersion(idpDescriptor.getErrorURL(), samlRequest);
        
        // Passing false means no session is created just to be cleared. A request without a
        // session skips straight to the hook.
        HttpSession session = request.getSession(false);
        if(session != null){
            session.removeAttribute("com.quavoto.sso.saml.sp.session.user_info");
        }
        
        //Specific Service Provider Logout Process
        specificLogout();
        
        // The response always reports Success once specificLogout returns. If the hook fails, it
        // throws HttpException before any response is built. InResponseTo echoes the incoming
        // request's ID.
        LogoutResponse logoutResponse = new LogoutResponse();
        logoutResponse.setID(SAMLEnvUtil.createID());
        logoutResponse.setInResponseTo(logoutRequest.getID());
        logoutResponse.setIssueInstant(DateTimeUtil.getDateAndTime());
        Issuer issuer = new Issuer();
        logoutResponse.setIssuer(issuer);
        issuer.setData(providerID);
        Status status = new Status();
        logoutResponse.setStatus(status);
        StatusCode statusCode = new StatusCode();
        status.setStatusCode(statusCode);
        statusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:Success");
        
        // The relay state received with the request is returned unchanged.
        String relayState = samlRequest.getReqRelayState();
        
        String protocolBinding = idpDescriptor.getSingleLogoutServiceBinding();
        SenderFactory senderFactory = SenderFactory.getInstance();
        Sender sender = senderFactory.getSender(protocolBinding);
        
        // The response goes to the response location of the identity provider's single logout
        // service, not to the request location that SLOReqProcessor uses. The sender is given the
        // SP's signature method URI and private key.
        sender.messageSend(logoutResponse, relayState, response, idpDescriptor.getSingleLogoutServiceResponseLocation(), 
                spDescriptor.getSignatureMethodURI(),spDescriptor.getPrivateKey());
    }

}
