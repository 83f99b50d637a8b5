// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.protocol.LogoutRequest;
import com.quavoto.sso.saml.protocol.LogoutResponse;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import javax.servlet.http.HttpSession;

/**
 * SingleLogoutService: a LogoutRequest ends the IdP session and is answered with a LogoutResponse
 * to the SP's SingleLogoutService ResponseLocation. A LogoutResponse, the SP's answer to a logout
 * started on the IdP's page, is shown on that page.
 */
public class IdPSLOProcessor extends IdPProcessor {

	protected void doSAMLProcess() throws ProtocolException, HttpException {
		SAMLObject message = getSAMLRequest().getReqSAMLObj();
		if (message instanceof LogoutResponse) {
			IdP.showResult(getRequest(), getResponse(), "Logout at " + getSPID(message) + " : "
					+ IdP.toString(((LogoutResponse) message).getStatus()));
			return;
		}

		getMessage(LogoutRequest.class);
		HttpSession session = getRequest().getSession(false);
		if (session != null) {
			session.invalidate();
		}
		reply(null);
	}

	protected void reply(ProtocolStatusCode code) throws ProtocolException, HttpException {
		SAMLRequest samlRequest = getSAMLRequest();
		SPDescriptor spDescriptor = getSPDescriptor();
		LogoutResponse logoutResponse = new LogoutResponse();
		logoutResponse.setID(SAMLEnvUtil.createID());
		logoutResponse.setInResponseTo(((LogoutRequest) samlRequest.getReqSAMLObj()).getID());
		logoutResponse.setIssueInstant(DateTimeUtil.getDateAndTime());
		logoutResponse.setIssuer(IdP.createIssuer());
		logoutResponse.setStatus(IdP.createStatus(code));
		IdP.send(spDescriptor.getSingleLogoutServiceBinding(), logoutResponse, samlRequest.getReqRelayState(),
				spDescriptor.getSingleLogoutServiceResponseLocation(), getResponse());
	}
}
