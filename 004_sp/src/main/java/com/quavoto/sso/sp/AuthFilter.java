/*
 * Servlet filter that boots the SSO service provider in init and wraps each request and response
 * before passing them down the chain, so the application's status codes and headers can trigger
 * SAML exchanges. destroy reads the filter configuration saved by init, so init must have run
 * first.
 */
package com.quavoto.sso.sp;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {

	private FilterConfig config = null;
	private Bootstrap bootstrap;

	public AuthFilter() {
	}

	public void init(FilterConfig config) throws ServletException {

		this.config = config;
		bootstrap = new Bootstrap();
		bootstrap.boot(this.config);
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		AuthReqWrapper req = null;
		AuthResWrapper res = null;
		// Existing wrappers are reused so a second pass through the filter doesn't stack a fresh,
		// empty wrapper over state already captured.
		if (request instanceof AuthReqWrapper) {
			req = (AuthReqWrapper) request;
		} else {
			req = new AuthReqWrapper((HttpServletRequest) request);
		}
		if (response instanceof AuthResWrapper) {
			res = (AuthResWrapper) response;
		} else {
			res = new AuthResWrapper(req, (HttpServletResponse) response);
		}

		chain.doFilter(req, res);
	}

	public void destroy() {

		ServletContext servletContext = config.getServletContext();
		bootstrap.destroy(servletContext);
	}

}
