package com.quavoto.com.process.process;

import com.quavoto.com.process.HttpException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the request and response of the call for doProcess. Holds per-request state, so one
 * instance serves one request.
 */
public abstract class AbstractProcessor implements Processor {

	/**
	 * Protected so subclasses may read it directly. It is replaced on every process call.
	 */
	protected HttpServletRequest request;

	private HttpServletResponse response;

	private ServletContext servletContext;

	/**
	 * Stores request and response, then runs doProcess. The request attributes are left as they
	 * are, so a processor run from another one sees what the first has set.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws HttpException {
		// Both fields are overwritten on each call, which is why one instance must serve only one
		// request at a time.
		this.request = request;
		this.response = response;
		// No state is cleared afterwards, so getRequest and getResponse still return the last
		// request after doProcess ends.
		doProcess();
	}

	/**
	 * The work of the processor, on getRequest() and getResponse().
	 * @throws HttpException when processing fails
	 */
	protected abstract void doProcess() throws HttpException;

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * @return the context given by setServletContext, or null when none was given
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}
}
