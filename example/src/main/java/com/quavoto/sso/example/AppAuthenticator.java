package com.quavoto.sso.example;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.sp.auth.Authenticator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Signs the user out of the application when single logout runs (SSOAuthenticatorClass in the
 * SP's metadata): the application's sign-in is its session, so the session ends.
 */
public class AppAuthenticator implements Authenticator {

	public void logout(HttpServletRequest request) {
		// With false, a logout that finds no session creates none and does nothing.
		HttpSession session = request.getSession(false);
		if (session != null) {
			// spInitiatedLogout looks for this exact text in sp.log.
			Logger.infoProc("Application logout, session " + session.getId());
			session.invalidate();
		}
	}
}
