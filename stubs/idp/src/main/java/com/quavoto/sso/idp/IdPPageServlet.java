// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.HTMLEncoder;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.metadata.MetadataResolutionService;
import com.quavoto.sso.saml.protocol.LogoutRequest;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.protocol.NewEncryptedID;
import com.quavoto.sso.saml.protocol.NewID;
import com.quavoto.sso.saml.protocol.StatusResponseType;
import com.quavoto.sso.saml.protocol.Terminate;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The identity-provider stand-in's page (/idp/): the signed-in user, the outcome of the last
 * exchange, the management frames received, and the exchanges the IdP starts with the service
 * provider: a logout, a name-ID change or termination, and a push of its metadata.
 */
public class IdPPageServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession();
		String user = (String) session.getAttribute(IdP.USER);
		String result = (String) session.getAttribute(IdP.RESULT);
		session.removeAttribute(IdP.RESULT);
		String form = "<form method=\"post\" action=\"" + request.getContextPath() + "/\">";

		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Identity provider stand-in</title></head><body>");
		out.println("<h1>Identity provider stand-in</h1>");
		if (result != null) {
			out.println("<p id=\"result\">" + HTMLEncoder.encode(result) + "</p>");
		}
		if (user == null) {
			out.println("<p>Not signed in.</p>");
		} else {
			out.println("<p>Signed in as <span id=\"user\">" + HTMLEncoder.encode(user) + "</span>, name ID <span id=\"nameid\">"
					+ HTMLEncoder.encode(IdP.getNameID(user)) + "</span></p>");
			out.println(form + "<input type=\"hidden\" name=\"action\" value=\"logout\"><input type=\"submit\" value=\"Log out\"></form>");
			out.println(form + "<input type=\"hidden\" name=\"action\" value=\"nim\">New name ID <input type=\"text\" name=\"newid\">"
					+ " <input type=\"submit\" value=\"Change name ID\"> <input type=\"submit\" name=\"terminate\" value=\"Terminate name ID\"></form>");
		}
		out.println(form + "<input type=\"hidden\" name=\"action\" value=\"push\"><input type=\"submit\" value=\"Push metadata\"></form>");
		out.println("<p>Management frames received: <span id=\"frames\">" + IdPSocketProcessor.getFrameCount() + "</span>, last: "
				+ HTMLEncoder.encode(String.valueOf(IdPSocketProcessor.getLastFrame())) + "</p>");
		out.println("</body></html>");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("action");
		SPDescriptor spDescriptor = DescriptorFactory.getFirstSPDescriptor();
		try {
			if ("logout".equals(action)) {
				logout(request, response, spDescriptor);
			} else if ("nim".equals(action) && request.getSession().getAttribute(IdP.USER) != null) {
				manageNameID(request, response, spDescriptor);
			} else if ("push".equals(action)) {
				pushMetadata(request, response, spDescriptor);
			} else {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (ProtocolException e) {
			throw new ServletException(e);
		} catch (HttpException e) {
			throw new ServletException(e);
		} catch (SAMLParseException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Ends the IdP session and sends a LogoutRequest through the browser to the SP's
	 * SingleLogoutService; its answer comes back to /slo-response.
	 */
	private void logout(HttpServletRequest request, HttpServletResponse response, SPDescriptor spDescriptor)
			throws ProtocolException, HttpException {
		request.getSession().invalidate();
		LogoutRequest logoutRequest = new LogoutRequest();
		logoutRequest.setID(SAMLEnvUtil.createID());
		logoutRequest.setIssueInstant(DateTimeUtil.getDateAndTime());
		logoutRequest.setReason("urn:oasis:names:tc:SAML:2.0:logout:user");
		logoutRequest.setIssuer(IdP.createIssuer());
		IdP.send(spDescriptor.getSingleLogoutServiceBinding(), logoutRequest, null,
				spDescriptor.getSingleLogoutServiceLocation(), response);
	}

	/**
	 * Sends a signed ManageNameIDRequest for the signed-in user through the browser to the SP's
	 * ManageNameIDService: the new name ID, or Terminate; its answer comes back to /nim-response.
	 */
	private void manageNameID(HttpServletRequest request, HttpServletResponse response, SPDescriptor spDescriptor)
			throws ProtocolException, HttpException {
		HttpSession session = request.getSession();
		String nameID = IdP.getNameID((String) session.getAttribute(IdP.USER));
		String newID = request.getParameter("terminate") == null ? request.getParameter("newid") : null;
		boolean encrypt = IdP.wantNameIDEncryption(spDescriptor);

		ManageNameIDRequest nimRequest = new ManageNameIDRequest();
		nimRequest.setID(SAMLEnvUtil.createID());
		nimRequest.setIssueInstant(DateTimeUtil.getDateAndTime());
		nimRequest.setIssuer(IdP.createIssuer());
		if (encrypt) {
			nimRequest.setEncryptedID((EncryptedID) IdP.encrypt(new EncryptedID(), nameID));
		} else {
			nimRequest.setNameID(IdP.createNameID(nameID));
		}
		if (newID == null) {
			nimRequest.setTerminate(new Terminate());
		} else if (encrypt) {
			nimRequest.setNewEncryptedID((NewEncryptedID) IdP.encrypt(new NewEncryptedID(), newID));
		} else {
			NewID newNameID = new NewID();
			newNameID.setData(newID);
			nimRequest.setNewID(newNameID);
		}
		nimRequest.setSignature(IdP.createSignature());

		session.setAttribute(IdPNIMProcessor.PENDING, new String[] { nameID, newID });
		ManageNameIDService service = spDescriptor.getManageNameIDServices()[0];
		IdP.send(service.getBinding(), nimRequest, null, service.getLocation(), response);
	}

	/**
	 * Sends the metadata this web application holds to the SP's MetadataResolutionService over the
	 * back channel and shows the SP's answer.
	 */
	private void pushMetadata(HttpServletRequest request, HttpServletResponse response, SPDescriptor spDescriptor)
			throws ProtocolException, HttpException, SAMLParseException {
		MetadataResolutionService service = spDescriptor.getMetadataResolutionServices()[0];
		SAMLObject answer = SenderFactory.getInstance().getSender(service.getBinding()).messageSend(
				IdPBootstrap.readMetadata(getServletContext()), null, service.getLocation(), null, null);
		IdP.showResult(request, response, "Metadata push to " + spDescriptor.getID() + " : "
				+ IdP.toString(((StatusResponseType) answer).getStatus()));
	}
}
