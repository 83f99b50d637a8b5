package com.quavoto.sso.server.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethodBase;

/**
 * The result of an HttpClientService call: status, body and response headers.
 */
public class Response {

	private int status;
	private String response;
	private Map headers;

	public Response(int status, String response) {
		this.status = status;
		this.response = response;
		// Starts empty, so getHeader returns null until setResponseHeader has run.
		this.headers = new HashMap();
	}

	/**
	 * Copies the response headers of the method; called before its connection is released.
	 * Names are kept in lower case, so getHeader ignores case.
	 */
	public void setResponseHeader(HttpMethodBase method) {
		Header[] responseHeaders = method.getResponseHeaders();
		for (int i = 0; i < responseHeaders.length; i++) {
			// A header name sent more than once keeps only its last value.
			headers.put(responseHeaders[i].getName().toLowerCase(), responseHeaders[i].getValue());
		}
	}

	public int getStatus() {
		return status;
	}

	public String getResponse() {
		return response;
	}

	public String getHeader(String name) {
		// A null name throws NullPointerException.
		return (String) headers.get(name.toLowerCase());
	}
}
