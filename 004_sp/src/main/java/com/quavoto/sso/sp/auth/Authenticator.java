package com.quavoto.sso.sp.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * An interface for SSO Consumer use to do some extra process while user log out
 * from SSO secquence, for example, use Authenticator to log out from
 * application authentication.
 * </p>
 * 
 * 
 */
public interface Authenticator {

	/**
	 * This method will be invoked while user SLO from SSO authentication
	 * 
	 * @param request
	 */
	public void logout(HttpServletRequest request);
}
