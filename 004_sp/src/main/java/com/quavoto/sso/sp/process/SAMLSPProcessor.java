/*
 * Base class for service provider SAML processors. Subclasses do their work in doSAMLProcess and,
 * on failure, record a status code, an error target and a relay state through the setters, then
 * call sendError to throw them as a ProtocolException. handle turns such an exception into a
 * browser redirect to the error target, with the status codes and the relay state added as query
 * parameters. Values the subclass set before the throw win over those carried by the exception.
 * Provider configuration is looked up per request: the SPID selector picks the provider ID from
 * the request and DescriptorFactory supplies its descriptor.
 */
package com.quavoto.sso.sp.process;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.util.Mover;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.Util;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.Target;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLAbstractProcessor;
import com.quavoto.sso.sp.conf.SPIDSelector;
import com.quavoto.sso.sp.conf.SPIDSelectorFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

public abstract class SAMLSPProcessor extends SAMLAbstractProcessor {
	private ProtocolStatusCode errorProtocolStatusCode;
	private Target errorTarget;
	private Throwable throwable;
	private String relayState;

	/**
	 * Each concrete processor does its protocol work here and signals failure by throwing, usually
	 * through sendError.
	 */
	protected abstract void doSAMLProcess() throws ProtocolException, HttpException;
	
	protected void setErrorProtocolStatusCode(String topLevelCode, String secondLevelCode) {
		setErrorProtocolStatusCode(new ProtocolStatusCode(topLevelCode, secondLevelCode, null));
	}

	protected void setErrorProtocolStatusCode(String topLevelCode, String secondLevelCode, String errorDetail) {
		setErrorProtocolStatusCode(new ProtocolStatusCode(topLevelCode, secondLevelCode, errorDetail));
	}

	protected void setErrorProtocolStatusCode(ProtocolStatusCode errorProtocolStatusCode) {
		this.errorProtocolStatusCode = errorProtocolStatusCode;
	}
	
	protected void setErrorTarget(String target) {
		setErrorTarget(new Target(target));
	}

	protected void setErrorTarget(Target errorTarget) {
		this.errorTarget = errorTarget;
	}
	
	protected void setRelayState(String relayState) {
		this.relayState = relayState;
	}

	/**
	 * Always throws, so no code after a call to it runs; the status code is whatever was last set
	 * and may be null.
	 */
	protected void sendError() throws ProtocolException {
		// a processor that set no target of its own fails to the SSOFailURL, as the login processors do
		if (errorTarget == null) {
			setErrorTarget(getSPDescriptor().getAttribute("SSOFailURL"));
		}
		throw new ProtocolException(errorProtocolStatusCode, errorTarget);
	}
	
	/**
	 * The stored throwable is only logged by handle; it adds nothing to the redirect URL.
	 */
	protected void setError(Throwable throwable) {
		this.throwable = throwable;
	}

	/**
	 * Builds the error redirect. For example, target "/fail", top code a, second code b, detail c
	 * and relay state d give "/fail?TOP_CD=a&SECOND_CD=b&DETAIL_CD=c&Relay-State=d", with each
	 * value passed through Util.urlEncode.
	 */
	protected void handle(ProtocolException e) {
		if (throwable != null) {
			Logger.errorProc(throwable);
		}
		// a signature or version check fails before the processor set its own target and code
		if (errorTarget == null) errorTarget = e.getTarget();
		if (errorProtocolStatusCode == null) errorProtocolStatusCode = e.getStatusCode();

		String target = errorTarget.getLocation();
		StringBuffer redirectURL = new StringBuffer(target);
		
		// Picks the separator for the first added parameter: "/fail" becomes "/fail?" and
		// "/fail?x=1" becomes "/fail?x=1&".
		if (redirectURL.indexOf("?") == -1) {
			redirectURL.append("?");
		}
		else {
			redirectURL.append("&");
		}
		
		// Without a top-level code, no code parameters are added at all, even if a second-level
		// code or a detail is present.
		if (errorProtocolStatusCode.getTopLevelStatus() != null) {
			redirectURL.append("TOP_CD");
			redirectURL.append("=");
			redirectURL.append(Util.urlEncode(errorProtocolStatusCode.getTopLevelStatus()));
			redirectURL.append("&");
			
			if (errorProtocolStatusCode.getSecondLevelStatus() != null) {
				redirectURL.append("SECOND_CD");
				redirectURL.append("=");
				redirectURL.append(Util.urlEncode(errorProtocolStatusCode.getSecondLevelStatus()));
				redirectURL.append("&");
			}
			
			// The detail is the only parameter not followed by "&", which is why the relay state
			// step checks the last character before adding its own.
			if (errorProtocolStatusCode.getStatusDetail() != null) {
				redirectURL.append("DETAIL_CD");
				redirectURL.append("=");
				redirectURL.append(Util.urlEncode(errorProtocolStatusCode.getStatusDetail()));
			}
		}
		
		if (Asserter.isNotNullAndNotEmpty(relayState)) {
			// Prevents a doubled "&" when the URL already ends with one after the second-level
			// code, or with "?" or "&" when no codes were added.
			if (redirectURL.charAt(redirectURL.length() -1 ) != '&') {
				redirectURL.append("&");
			}
			
			redirectURL.append("Relay-State");
			redirectURL.append("=");
			redirectURL.append(Util.urlEncode(relayState));
		}

		try {
			// A failed redirect is only logged, so the client then gets no error page from this
			// method.
			Mover.redirect(getResponse(), redirectURL.toString());
		}
		catch (IOException e1) {
			Logger.errorProc(e1);
		}
	}
	
	/**
	 * Tells whether a relay state may be followed after a login or logout: a relative reference, or
	 * an absolute http(s) URL on the host of this request. Any other location, an outside site
	 * included, is not followed and the caller's own target is used instead.
	 */
	protected boolean isLocalLocation(String location) {
		if (Asserter.isNullOrEmpty(location)) {
			return false;
		}
		try {
			URI uri = new URI(location);
			// A relative reference such as "/main" has neither scheme nor authority and passes; a
			// scheme-relative "//other.host/x" has an authority and is refused.
			if (uri.getScheme() == null) {
				return uri.getAuthority() == null;
			}
			// The host is compared with the request's server name ignoring case, and the port is
			// not compared. A URI with no host, such as "mailto:x", gives a null host and so
			// returns false.
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
					&& getRequest().getServerName().equalsIgnoreCase(uri.getHost());
		}
		catch (URISyntaxException e) {
			return false;
		}
	}
	
	/**
	 * The provider ID is taken from the request on every call; neither the ID nor the descriptor
	 * is cached.
	 */
	protected String getSPID() {
		SPIDSelectorFactory factory = SPIDSelectorFactory.getInstance();
		SPIDSelector selector = factory.getSPIDSelector();
		
		HttpServletRequest request = getRequest();
		return selector.getSPID(request);
	}
	
	protected SPDescriptor getSPDescriptor() {
		String providerID = getSPID();
		return DescriptorFactory.getSPDescriptor(providerID);
	}
}
