/*
 * Wraps the incoming request so the application sees the signed-in user and SAML-derived headers.
 * At construction it copies a remember-me token from the session's assertion statements into an
 * in-memory header map. getHeader consults that map before the real headers, and getRemoteUser
 * falls back to the user info stored in the session. AuthResWrapper also writes into the map to
 * pass values to the SAML processors.
 */
package com.quavoto.sso.sp;

import com.quavoto.sso.sp.saml.AssertionStatement;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * 
 * AuthReqWrapper provides application SSO function for application, login user
 * can use getRemoteUser service to get user name.
 * AuthReqWrapper will make getheader service return current login user's
 * persistent cookie if it has.
 * 
 * 
 */
public class AuthReqWrapper extends HttpServletRequestWrapper {

	/**
	 * Keys are upper-cased on write and on read, so lookups ignore case: setHeader("Relay-State",
	 * x) makes getHeader("relay-state") return x.
	 */
	private Map samlHeader = new HashMap();

	public AuthReqWrapper(HttpServletRequest request) {
		super(request);

		setPersistentCookie();
	}

	public void setHeader(String name, String value) {

		samlHeader.put(name.toUpperCase(), value);
	}

	/**
	 * override this method is for returning header[name].
	 */
	public String getHeader(String name) {

		if (name == null || "".equals(name.trim())) {
			return null;
		}

		if (samlHeader.containsKey(name.toUpperCase())) {
			return (String) samlHeader.get(name.toUpperCase());
		} else {
			return super.getHeader(name);
		}
	}

	public String getRemoteUser() {

		HttpServletRequest request = (HttpServletRequest) this.getRequest();
		String remoteUser = request.getRemoteUser();
		if (remoteUser != null && !"".equals(remoteUser)) {
			return remoteUser;
		}

		// getSession(false) keeps this lookup from creating a session for anonymous requests, and
		// no session means no user.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}

		UserInfo userInfo = (UserInfo) session
				.getAttribute("com.quavoto.sso.saml.sp.session.user_info");
		if (userInfo == null) {
			return null;
		}

		String userName = userInfo.getUserId();
		if (userName != null && !"".equals(userName.trim())) {
			return userName;
		}

		return null;
	}

	private void setPersistentCookie() {

		HttpServletRequest request = (HttpServletRequest) this.getRequest();
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}

		AssertionStatement assertionStatement = (AssertionStatement) session
				.getAttribute("com.quavoto.sso.saml.sp.session.assertion.statements");
		if (assertionStatement == null) {
			return;
		}

		String persistentCookie = assertionStatement
				.getAttributeValue("SSO_REMEMBER_ME_TOKEN");
		if (persistentCookie != null && !"".equals(persistentCookie.trim())) {
			setHeader("Persistent-Cookie", persistentCookie);
		}
	}
}
