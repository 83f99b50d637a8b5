package com.quavoto.com.process.process;

import com.quavoto.com.process.HttpException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the processor class named by the init-param processorClass. Processors hold per-request
 * state, so each request gets a new instance.
 */
public class ProcessorServlet extends HttpServlet {

	private Class processorClass;

	public void init() throws ServletException {
		try {
			processorClass = Class.forName(getInitParameter("processorClass"));
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * An HttpException becomes its status, or 500 when it carries none.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Processor processor;
		try {
			// A public no-argument constructor is needed. Any failure, a class that is not a
			// Processor included, becomes a ServletException.
			processor = (Processor) processorClass.newInstance();
		} catch (Exception e) {
			throw new ServletException(e);
		}
		// The context is set before process, so doProcess can already read it.
		if (processor instanceof AbstractProcessor) {
			((AbstractProcessor) processor).setServletContext(getServletContext());
		}
		try {
			processor.process(request, response);
		} catch (HttpException e) {
			int status = e.getStatus();
			// 0 means no status was given. For an exception built from a cause, the message is
			// cause.toString().
			response.sendError(status == 0 ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : status, e.getMessage());
		}
	}
}
