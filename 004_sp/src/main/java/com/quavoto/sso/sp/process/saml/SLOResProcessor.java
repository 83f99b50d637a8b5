/*
 * Handles the identity provider's LogoutResponse to a logout started by this service provider. On
 * Success it removes the session's user info, runs the logout hook and redirects either to the
 * relay state or to the configured SLOSuccessURL. Any other status is forwarded as a protocol
 * error to SLOFailURL, keeping its second-level code and detail.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.util.Mover;
import com.quavoto.sso.saml.protocol.LogoutResponse;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.StatusDetail;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SLOResProcessor extends SLOAbstractProcessor {

    @Override
    protected void doSAMLProcess() throws ProtocolException, HttpException {
        HttpServletRequest request = this.getRequest();
        HttpServletResponse response = this.getResponse();
        SAMLRequest samlRequest = this.getSAMLRequest();
        
        SPDescriptor spDescriptor = this.getSPDescriptor();
        if(spDescriptor == null){
            throw new HttpException("Service Provider Configuration Not Found");
        }
        
        String failLocation = spDescriptor.getAttribute("SLOFailURL");
        
        // SLOFailURL also serves as the error target for a failed version check.
        LogoutResponse logoutResponse = (LogoutResponse)samlRequest.getReqSAMLObj();
        checkVersion(failLocation, samlRequest);
        
        // The relay state is recorded on the processor before either branch runs.
        setRelayState(samlRequest.getReqRelayState());
        
        // Both the status and its top-level code must be present in the response, otherwise these
        // calls throw.
        Status status = logoutResponse.getStatus();
        StatusCode statusCode = status.getStatusCode();
        String statusCodeURI = statusCode.getValue();
        
        if("urn:oasis:names:tc:SAML:2.0:status:Success".equals(statusCodeURI)){
            //Remove Session
            HttpSession session = request.getSession(false);
            if(session != null){
                session.removeAttribute("com.quavoto.sso.saml.sp.session.user_info");
            }
            
            //Specific Service Provider Logout Process
            specificLogout();
            
            // Which relay states count as local is decided by isLocalLocation. A relay state that
            // does not pass falls back to SLOSuccessURL, and if that attribute is also unset, null
            // is passed to the redirect.
            String successLocation = null;
            String relayState = samlRequest.getReqRelayState();
            // the relay state is followed only while it stays on this application
            if(isLocalLocation(relayState)){
                successLocation = relayState;
            }else{
                successLocation = spDescriptor.getAttribute("SLOSuccessURL");
            }
            
            // If the redirect fails, the logout has already happened locally. The failure is
            // reported to SLOFailURL as Responder with AuthnFailed and carries the exception
            // message.
            try {
                Mover.redirect(response, successLocation);
            } catch (IOException e) {
                setError(e);
                this.setErrorTarget(failLocation);
                setErrorProtocolStatusCode("urn:oasis:names:tc:SAML:2.0:status:Responder",
                        "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed", e.getMessage());
                this.sendError();
            }
        }else{
            this.setErrorTarget(failLocation);
            
            // The identity provider's codes are copied as they are. For example, a Requester
            // status with a nested RequestDenied carries both codes. The detail's data is cast to
            // String.
            ProtocolStatusCode protocolStatusCode = new ProtocolStatusCode(statusCodeURI);
            StatusCode secondLevelStatus = statusCode.getStatusCode();
            if(secondLevelStatus != null){
                protocolStatusCode.setSecondLevelStatus(secondLevelStatus.getValue());
            }
            StatusDetail statusDetail = status.getStatusDetail();
            if(statusDetail != null){
                protocolStatusCode.setStatusDetail((String)statusDetail.getData());
            }
            this.setErrorProtocolStatusCode(protocolStatusCode);
            this.sendError();
        }
        
        
    }
    
}
