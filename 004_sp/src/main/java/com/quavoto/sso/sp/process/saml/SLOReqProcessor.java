/*
 * Starts a logout from the service provider side. It builds a fresh LogoutRequest with a new ID,
 * the current instant, a user-initiated reason and the SP's ID as issuer. It sends this to the
 * identity provider's single logout service location over the configured binding. The local
 * session is not touched here; it is cleared in SLOResProcessor when a Success response comes
 * back.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.protocol.LogoutRequest;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.SAMLEnvUtil;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SLOReqProcessor extends SAMLSPProcessor {

    @Override
    protected void doSAMLProcess() throws ProtocolException, HttpException {
        HttpServletRequest request = this.getRequest();
        HttpServletResponse response = this.getResponse();
        
        String requestId = SAMLEnvUtil.createID();
        String issueInstant = DateTimeUtil.getDateAndTime();
        IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
        SPDescriptor spSSODescriptor = this.getSPDescriptor();
        if(spSSODescriptor == null){
            throw new HttpException("Service Provider Configuration Not Found");
        }
        
        // A missing SP configuration stops the request before anything is sent.
        String providerID = spSSODescriptor.getID();
        
        LogoutRequest logoutRequest = new LogoutRequest();
        
        logoutRequest.setID(requestId);
        logoutRequest.setIssueInstant(issueInstant);
        logoutRequest.setReason("urn:oasis:names:tc:SAML:2.0:logout:user");
        Issuer issuer = new Issuer();
        logoutRequest.setIssuer(issuer);
        issuer.setData(providerID);
        
        // The relay state is taken from a "Relay-State" request header, not from a query
        // parameter. It is null when the header is absent and is passed to the sender as it is.
        String relayState = request.getHeader("Relay-State");
        
        String protocolBinding = idpDescriptor.getSingleLogoutServiceBinding();
        SenderFactory senderFactory = SenderFactory.getInstance();
        Sender sender = senderFactory.getSender(protocolBinding);
        
        sender.messageSend(logoutRequest, relayState, response, 
        		idpDescriptor.getSingleLogoutServiceLocation(), 
                spSSODescriptor.getSignatureMethodURI(), spSSODescriptor.getPrivateKey());
    }

}
