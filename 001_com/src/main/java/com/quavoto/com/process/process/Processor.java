package com.quavoto.com.process.process;

import com.quavoto.com.process.HttpException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles one HTTP request.
 */
public interface Processor {

	/**
	 * @param request request
	 * @param response response
	 * @throws HttpException when processing fails
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws HttpException;
}
