package com.quavoto.com.conf;

/**
 * Named setting values.
 */
public interface Configuration {

	/**
	 * @param name setting name
	 * @return the value, or null when name is not set
	 */
	public String getStrValue(String name);
}
