package com.quavoto.com.util;

/**
 * Converts setting strings to other types.
 */
public class DataConverter {

	/**
	 * @param value string value
	 * @return true only for "true" in any letter case; null gives false
	 */
	public static boolean toBoolean(String value) {
		// The constant comes first, so a null value gives false instead of throwing.
		return "true".equalsIgnoreCase(value);
	}
}
