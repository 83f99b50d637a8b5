/*
 * Unchecked exception for failures treated as fatal; extending RuntimeException, it needs no
 * throws clause where it passes.
 */
package com.quavoto.sso.com;

public class SSOFatalException extends RuntimeException {
	private static final long serialVersionUID = 2933685600544561470L;

	public SSOFatalException() {
		super();
	}
	
	public SSOFatalException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SSOFatalException(String message) {
		super(message);
	}
	
	public SSOFatalException(Throwable cause) {
		super(cause);
	}
}
