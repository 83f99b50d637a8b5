/*
 * Checked exception thrown by the DBQuery query and update methods, wrapping the SQLException
 * raised underneath.
 */
package com.quavoto.sso.com.db;

public class DBQueryException extends Exception {
	public DBQueryException() {
		super();
	}
	
	public DBQueryException(String message, Throwable cause) {
		super(message,  cause);
	}
	
	public DBQueryException(String message) {
		super(message);
	}
	
	public DBQueryException(Throwable cause) {
		super(cause);
	}
}
