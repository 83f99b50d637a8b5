package com.quavoto.sso.server;

import java.io.Serializable;

/**
 * The URL a protocol error is sent to.
 */
public class Target implements Serializable {

	private String location;

	/**
	 * The location is stored as given, with no check for null or form.
	 */
	public Target(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
