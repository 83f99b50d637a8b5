package com.quavoto.com.process.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Moves the browser to another page.
 */
public class Mover {

	/**
	 * Sends a redirect to url.
	 * @param response response
	 * @param url target
	 * @throws IOException when the response cannot be written
	 */
	public static void redirect(HttpServletResponse response, String url) throws IOException {
		// The container turns a relative url into an absolute one against the request URL.
		response.sendRedirect(url);
	}
}
