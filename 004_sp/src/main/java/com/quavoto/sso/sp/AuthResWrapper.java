/*
 * Wraps the response so that error codes and redirects from the application start SAML requests
 * instead of reaching the client. Special headers set by the application are held in fields rather
 * than sent. They are then copied onto the shared AuthReqWrapper as request headers before a
 * processor runs on the underlying response. sendError picks the exchange from its code argument,
 * but sendRedirect picks it from the status last set through setStatus, so the status must be set
 * before redirecting. Any other code passes through to the container unchanged.
 */
package com.quavoto.sso.sp;

import com.quavoto.com.process.process.Processor;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.sp.cont.SPServerConstants;
import com.quavoto.sso.sp.process.saml.AuthAssertReqProcessor;
import com.quavoto.sso.sp.process.saml.AuthReqProcessor;
import com.quavoto.sso.sp.process.saml.ForceAuthnReqProcessor;
import com.quavoto.sso.sp.process.saml.IDFederateReqProcessor;
import com.quavoto.sso.sp.process.saml.NIMRequesterProcessor;
import com.quavoto.sso.sp.process.saml.SLOReqProcessor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 
 * AuthResWrapper provides sendError and sendRedirect service for Application
 * SSO function, so if application throws 401 or 499 response code,
 * AuthResWrapper will send AuthnRequest or ForceAuthnRequest automatically,
 * otherwise if application throws 399 response code, AuthResWrapper will send
 * an authentication assertion request.
 * 
 * 
 */
public class AuthResWrapper extends HttpServletResponseWrapper {

	private AuthReqWrapper request;

	/**
	 * Last status given to setStatus, zero until then; only sendRedirect reads it.
	 */
	private int sc;
	private String relayState;
	private String forceAuthn;
	private String acceptUser;
	private String keepLogin;
	private String newNameID;

	/**
	 * The request must be an AuthReqWrapper or the cast fails; AuthFilter always passes one.
	 */
	public AuthResWrapper(HttpServletRequest request,
			HttpServletResponse response) {

		super(response);
		this.request = (AuthReqWrapper) request;
	}

	/**
	 * The five names are matched case-sensitively and never reach the client; any other name,
	 * including a differently cased one, goes to the real response.
	 */
	public void addHeader(String name, String value) {

		if (name.equals("Relay-State")) {
			relayState = value;
		} else if (name.equals("Force-Authn")) {
			forceAuthn = value;
		} else if (name.equals("Accept-User")) {
			acceptUser = value;
		} else if (name.equals("Keep-Login")) {
			keepLogin = value;
		}else if(name.equals("New-User-NameID")){
			newNameID = value;
		}else {
			super.addHeader(name, value);
		}
	}

	/**
	 * Same interception as addHeader; a later call overwrites the stored value rather than adding
	 * to it.
	 */
	public void setHeader(String name, String value) {

		if (name.equals("Relay-State")) {
			relayState = value;
		} else if (name.equals("Force-Authn")) {
			forceAuthn = value;
		} else if (name.equals("Accept-User")) {
			acceptUser = value;
		} else if (name.equals("Keep-Login")) {
			keepLogin = value;
		}else if(name.equals("New-User-NameID")){
			newNameID = value;
		}else {
			super.setHeader(name, value);
		}
	}

	public void setStatus(int sc) {

		this.sc = sc;
		super.setStatus(sc);
	}

	public void setStatus(int sc, String sm) {

		this.sc = sc;
		super.setStatus(sc, sm);
	}

	/**
	 * An unauthorized code requests login that allows a new federated identity to be created,
	 * while the not-create code requests login without that permission; here the relay state
	 * always comes from the captured Relay-State header.
	 */
	public void sendError(int sc, String msg) throws IOException {

		if (sc == HttpServletResponse.SC_UNAUTHORIZED) {
			requestAuthentication(relayState, true);

		} else if (sc == SPServerConstants.SC_SAML_AUTH_NOT_CREATE) {
			requestAuthentication(relayState, false);

		} else if (sc == SPServerConstants.SC_SAML_AUTH_ASSERT) {
			requestAuthAssertion(relayState, acceptUser, keepLogin);

		} else if (sc == SPServerConstants.SC_SAML_ID_FEDERATE) {
			requestIDFederation(relayState, acceptUser, keepLogin);
		} else if (sc == SPServerConstants.SC_SAML_SLO_REQUEST) {
			requestLogOff(relayState);
		} else if (sc == SPServerConstants.SC_SAML_NIM_REQ) {
			requestManageNameIDRequest(relayState,newNameID);
		} else {
			if (msg == null) {
				super.sendError(sc);
			} else {
				super.sendError(sc, msg);
			}
		}
	}

	public void sendRedirect(String location) throws IOException {

		// A null location falls back to the captured Relay-State value, which may itself be null.
		if (location == null) {
			location = relayState;
		}

		if (sc == HttpServletResponse.SC_UNAUTHORIZED) {
			requestAuthentication(location, true);

		} else if (sc == SPServerConstants.SC_SAML_AUTH_NOT_CREATE) {
			requestAuthentication(location, false);

		} else if (sc == SPServerConstants.SC_SAML_AUTH_ASSERT) {
			requestAuthAssertion(location, acceptUser, keepLogin);

		} else if (sc == SPServerConstants.SC_SAML_ID_FEDERATE) {
			requestIDFederation(location, acceptUser, keepLogin);
		} else if (sc == SPServerConstants.SC_SAML_SLO_REQUEST) {
			requestLogOff(location);
		} else if (sc == SPServerConstants.SC_SAML_NIM_REQ) {
			requestManageNameIDRequest(location,newNameID);
		} else {
			super.sendRedirect(location);
		}
	}

	/**
	 * Routed through the two-argument form with a null message, so it gets the same SAML dispatch.
	 */
	public void sendError(int sc) throws IOException {

		this.sendError(sc, null);
	}

	private void requestAuthentication(String location, boolean allowCreate)
			throws IOException {

		if (Asserter.isNotNullAndNotEmpty(location)) {
			request.setHeader("Relay-State",
					location);
		}

		request.setHeader("Allow-Create", Boolean
				.toString(allowCreate));

		// Boolean.valueOf is true only for "true" in any case, so "yes" here still gives a plain
		// authentication request, unlike the Keep-Login check in isTrue.
		if (Boolean.valueOf(forceAuthn).booleanValue()) {
			request.setHeader("Force-Authn",
					forceAuthn);

			runSAMLProcessor(new ForceAuthnReqProcessor());
		} else {
			runSAMLProcessor(new AuthReqProcessor());
		}
	}

	private void requestLogOff(String location) throws IOException {

		if (Asserter.isNotNullAndNotEmpty(location)) {
			request.setHeader("Relay-State",
					location);
		}

		runSAMLProcessor(new SLOReqProcessor());
	}

	private void requestAuthAssertion(String location, String acceptUser,
			String keepLogin) throws IOException {

		if (Asserter.isNotNullAndNotEmpty(location)) {
			request.setHeader("Relay-State",
					location);
		}
		// Copied even when null; the map then holds the key, so getHeader returns null and masks
		// any real Accept-User header.
		request.setHeader("Accept-User",
				acceptUser);
		if (isTrue(keepLogin)) {
			request.setHeader("Keep-Login",
					"true");
		}

		runSAMLProcessor(new AuthAssertReqProcessor());
	}

	private void requestIDFederation(String location, String acceptUser,
			String keepLogin) throws IOException {

		if (Asserter.isNotNullAndNotEmpty(location)) {
			request.setHeader("Relay-State",
					location);
		}
		request.setHeader("Accept-User",
				acceptUser);
		if (isTrue(keepLogin)) {
			request.setHeader("Keep-Login",
					"true");
		}

		runSAMLProcessor(new IDFederateReqProcessor());
	}
	
	private void requestManageNameIDRequest(String location,String newNameID)throws IOException{
		if (Asserter.isNotNullAndNotEmpty(location)) {
			request.setHeader("Relay-State",
					location);
		}
		request.setHeader("New-User-NameID",
				newNameID);
		
		runSAMLProcessor(new NIMRequesterProcessor());
	}

	/**
	 * Accepts true, y or yes in any case; null or anything else is false, e.g. "Y" gives true and
	 * "1" gives false.
	 */
	private boolean isTrue(String value) {
		if (value != null
				&& ("true".equalsIgnoreCase(value)
						|| "y".equalsIgnoreCase(value) || "yes"
						.equalsIgnoreCase(value))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A failing processor is logged and turned into a 500 through this wrapper's sendError, which
	 * passes that code straight to the container since it matches none of the SAML codes.
	 */
	private void runSAMLProcessor(Processor processor) throws IOException {

		try {
			processor.process(request, (HttpServletResponse) this.getResponse());

		} catch (Exception e) {
			Logger.errorProc(e);
			sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e
					.getMessage());
		}
	}
}
