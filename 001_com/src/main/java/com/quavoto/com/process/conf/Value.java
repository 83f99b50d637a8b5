package com.quavoto.com.process.conf;

/**
 * One setting value, with the optional ref attribute given beside it.
 */
public class Value {

	private String value;

	/**
	 * Null when the one-argument constructor was used.
	 */
	private String ref;

	public Value(String value) {
		this.value = value;
	}

	public Value(String value, String ref) {
		this.value = value;
		this.ref = ref;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the ref, or null when none was given
	 */
	public String getRef() {
		return ref;
	}
}
