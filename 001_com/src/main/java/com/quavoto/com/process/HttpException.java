package com.quavoto.com.process;

/**
 * Failure while processing an HTTP request.
 */
public class HttpException extends Exception {

	/**
	 * Stays 0 unless the status constructor was used. ProcessorServlet answers 0 with 500.
	 */
	private int status;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param status HTTP status code the failure stands for
	 * @param cause cause
	 */
	public HttpException(int status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	/**
	 * @return the HTTP status code given to the constructor, or 0 when none was given
	 */
	public int getStatus() {
		return status;
	}
}
