package com.quavoto.sso.example;

import com.quavoto.com.util.HTMLEncoder;
import com.quavoto.sso.sp.UserInfo;
import com.quavoto.sso.sp.cont.SPServerConstants;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The application page. It shows the signed-in user and the Persistent-Cookie header, and on the
 * parameter sso sends that SSO code, which AuthResWrapper turns into a SAML request. With no user
 * it sends 401, so the first visit signs in through the identity provider.
 */
public class AppServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Runs on every request, including those that carry sso.
		applyNameID(request);
		String sso = request.getParameter("sso");
		String user = request.getRemoteUser();
		// A request with sso is answered with that code even without a signed-in user; only with
		// neither is it 401.
		if (sso == null && user == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		if (sso != null) {
			if ("499".equals(sso)) {
				response.setHeader(SPServerConstants.HEADER_FORCE_AUTHN, "true");
			} else if ("399".equals(sso) || "370".equals(sso)) {
				response.setHeader(SPServerConstants.HEADER_ACCEPT_USER, request.getParameter("user"));
				response.setHeader(SPServerConstants.HEADER_KEEP_LOGIN, request.getParameter("keep"));
			} else if ("380".equals(sso)) {
				// the identity provider's answer comes back to this page
				response.setHeader(SPServerConstants.NIM_RELAY_STATE, request.getRequestURL().toString());
				response.setHeader(SPServerConstants.NIM_NEW_NAME_ID, request.getParameter("newid"));
			}
			// The parameter is the status code itself, so a non-numeric sso throws
			// NumberFormatException. Codes such as 401 and 470 go out with no header set.
			response.sendError(Integer.parseInt(sso));
			return;
		}

		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Application</title></head><body>");
		out.println("<h1>Application</h1>");
		// Reached only when sso is null, so by the check above user is not null here.
		out.println("<p>Remote user: <span id=\"user\">" + HTMLEncoder.encode(user) + "</span></p>");
		String cookie = request.getHeader(SPServerConstants.HEADER_PERSISTENT_COOKIE);
		// The header may be absent, and is then shown as empty. The tests expect it after a
		// remembered sign-in.
		out.println("<p>Persistent-Cookie: <span id=\"cookie\">" + (cookie == null ? "" : HTMLEncoder.encode(cookie)) + "</span></p>");
		out.println("<ul>");
		out.println("<li><a href=\"app?sso=401\">401 sign in</a></li>");
		out.println("<li><a href=\"app?sso=499\">499 forced sign in (Force-Authn: true)</a></li>");
		out.println("<li><a href=\"app?sso=399&amp;user=alice&amp;keep=true\">399 assertion request for alice (Keep-Login)</a></li>");
		out.println("<li><a href=\"app?sso=370&amp;user=alice&amp;keep=true\">370 ID federation for alice (Keep-Login)</a></li>");
		out.println("<li><a href=\"app?sso=470\">470 sign out</a></li>");
		out.println("<li><a href=\"app?sso=380&amp;newid=alice2\">380 change the name ID to alice2</a></li>");
		out.println("<li><a href=\"app?sso=380&amp;newid=terminate\">380 terminate the name ID</a></li>");
		out.println("</ul>");
		out.println("</body></html>");
	}

	/**
	 * Carries into this session what the identity provider changed through AppNameIDManager: a
	 * changed name ID becomes the user's, a terminated one signs the user out.
	 */
	private void applyNameID(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}
		// Without the SP's UserInfo in the session there is no user to rename or sign out.
		UserInfo userInfo = (UserInfo) session.getAttribute(SPServerConstants.SESSION_ATTR_NAME_USER_INFO);
		if (userInfo == null) {
			return;
		}
		String nameID = AppNameIDManager.getNameID(userInfo.getUserId());
		// getNameID answers a termination only once, so the user is signed out on this request. A
		// later request finds the name ID unchanged.
		if ("".equals(nameID)) {
			session.removeAttribute(SPServerConstants.SESSION_ATTR_NAME_USER_INFO);
		} else {
			userInfo.setUserId(nameID);
		}
	}
}
