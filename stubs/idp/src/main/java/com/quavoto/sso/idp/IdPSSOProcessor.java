// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.HTMLEncoder;
import com.quavoto.sso.saml.protocol.AuthnRequest;
import com.quavoto.sso.saml.protocol.RequestAbstractType;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.process.SAMLRequestSerializer;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * SingleSignOnService: an AuthnRequest is answered at once when the browser has an IdP session and
 * ForceAuthn is not asked; otherwise a form asks a user name, and its post (which carries the
 * AuthnRequest again) starts the IdP session and is answered with a Response for that user.
 */
public class IdPSSOProcessor extends IdPProcessor {

	private String user;

	private boolean remember;

	protected void doSAMLProcess() throws ProtocolException, HttpException {
		AuthnRequest authnRequest = (AuthnRequest) getMessage(AuthnRequest.class);
		SPDescriptor spDescriptor = getSPDescriptor();
		if (requireSigned(spDescriptor) && authnRequest.getSignature() == null) {
			throw denied("AuthnRequest Must Signed");
		}

		HttpServletRequest request = getRequest();
		HttpSession session = request.getSession();
		user = request.getParameter("user");
		if (Asserter.isNotNullAndNotEmpty(user)) {
			session.setAttribute(IdP.USER, user);
			remember = "true".equals(request.getParameter("remember"));
		} else {
			user = (String) session.getAttribute(IdP.USER);
			if (user == null || authnRequest.isForceAuthn()) {
				showSignInForm(spDescriptor);
				return;
			}
		}
		reply(null);
	}

	protected void reply(ProtocolStatusCode code) throws ProtocolException, HttpException {
		SAMLRequest samlRequest = getSAMLRequest();
		String requestID = ((RequestAbstractType) samlRequest.getReqSAMLObj()).getID();
		IdP.sendResponse(getSPDescriptor(), requestID, user, remember, code, samlRequest.getReqRelayState(), getResponse());
	}

	private void showSignInForm(SPDescriptor spDescriptor) throws HttpException {
		HttpServletResponse response = getResponse();
		response.setContentType("text/html; charset=UTF-8");
		try {
			PrintWriter out = response.getWriter();
			out.println("<html><head><title>IdP sign-in</title></head><body>");
			out.println("<h1>Identity provider stand-in</h1>");
			out.println("<p>Sign in to " + HTMLEncoder.encode(spDescriptor.getID()) + "</p>");
			out.println("<form method=\"post\" action=\"" + getRequest().getContextPath() + "/sso\">");
			out.print(SAMLRequestSerializer.createSAMLRequestHTMLTag(getSAMLRequest()));
			out.println("<p>User name <input type=\"text\" name=\"user\"></p>");
			out.println("<p><label><input type=\"checkbox\" name=\"remember\" value=\"true\"> Remember me</label></p>");
			out.println("<p><input type=\"submit\" value=\"Sign in\"></p>");
			out.println("</form></body></html>");
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}
}
