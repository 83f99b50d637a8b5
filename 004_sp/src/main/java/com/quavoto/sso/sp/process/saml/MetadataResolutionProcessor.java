/*
 * Accepts an EntitiesDescriptor pushed in a SAML request and, only when the
 * MetadataResolutionEnabled setting is true (default false), replaces and saves the provider
 * descriptors from it. The management client is stopped before this work begins and is started
 * again after the reply is sent. The outcome is reported synchronously as a SAML Response: Success
 * when applied, Responder with RequestDenied when applying failed, and Responder with
 * RequestUnsupported when the feature is off.
 */
package com.quavoto.sso.sp.process.saml;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.metadata.EntitiesDescriptor;
import com.quavoto.sso.saml.protocol.Response;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.send.Sender;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.SAMLEnvUtil;
import com.quavoto.sso.sp.man.ManageClient;
import com.quavoto.sso.sp.process.SAMLSPProcessor;

import javax.servlet.http.HttpServletResponse;

public class MetadataResolutionProcessor extends SAMLSPProcessor {

	@Override
	protected void doSAMLProcess() throws ProtocolException, HttpException {
		// The client stays stopped through both the descriptor update and the reply, until the
		// finally block below.
		ManageClient.clientStop();
		boolean metadataResolutionEnabled = Config.getBooleanValue("MetadataResolutionEnabled", false);
		boolean isSuccess = false;
		if(metadataResolutionEnabled){
			SAMLRequest samlRequest = getSAMLRequest();
			EntitiesDescriptor entitiesDescriptor = (EntitiesDescriptor)samlRequest.getReqSAMLObj();
			try {
				// Any exception while configuring or saving is logged and becomes a RequestDenied
				// reply rather than propagating.
				DescriptorFactory.config(entitiesDescriptor, getServletContext());
				DescriptorFactory.save();
				isSuccess = true;
			} catch (Exception e) {
				Logger.errorProc(e);
				isSuccess = false;
			}
		}
		
		/* start : response */
		String responseId = SAMLEnvUtil.createID();
		String issueInstant = DateTimeUtil.getDateAndTime();
		String providerID = getSPID();
		
		Response response = new Response();
		response.setID(responseId);
		response.setIssueInstant(issueInstant);
		
		Issuer issuer = new Issuer();
		response.setIssuer(issuer);
		issuer.setData(providerID);
		
		Status status = new Status();
		response.setStatus(status);
		
		// Worked cases: feature on and save succeeds gives Success; feature on but config throws
		// gives Responder/RequestDenied; feature off gives Responder/RequestUnsupported.
		if(isSuccess){
			//top level : success
			StatusCode statusCode = new StatusCode();
			status.setStatusCode(statusCode);
			statusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:Success");
		}else{
			//top level : responder
			StatusCode statusCode = new StatusCode();
			status.setStatusCode(statusCode);
			statusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:Responder");

			//second level
			StatusCode subStatusCode = new StatusCode();
			statusCode.setStatusCode(subStatusCode);
			if(metadataResolutionEnabled){
				subStatusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
			}else{
				subStatusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
			}
		}
		
		/* start : message send */
		SenderFactory senderFactory = SenderFactory.getInstance();
		Sender sender = senderFactory.getSender("urn:tomatosystem.co.kr:names:tc:SAML:2.0:bindings:HTTP-Response-Body");//동기 통신있을 경우 HTTP-Response-Body 사용
		HttpServletResponse servletResponse = getResponse();
		try {
			// The reply goes back in the HTTP response body, so no relay state, destination,
			// signature method or key is passed.
			sender.messageSend(response, null, servletResponse, null, null, null);
		} finally {
			// the management client stopped above starts again even when the reply cannot be sent
			ManageClient.clientStart();
		}
	}

}
