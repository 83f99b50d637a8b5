package com.quavoto.com.util;

import java.util.Map;

/**
 * Null and empty checks, and defaults for missing values.
 */
public class Asserter {

	/**
	 * @param data string to check
	 * @return true when data is neither null nor ""
	 */
	public static boolean isNotNullAndNotEmpty(String data) {
		return data != null && data.length() > 0;
	}

	/**
	 * @param data bytes to check
	 * @return true when data is neither null nor of length 0
	 */
	public static boolean isNotNullAndNotEmpty(byte[] data) {
		return data != null && data.length > 0;
	}

	/**
	 * @param data string to check
	 * @return true when data is null or ""
	 */
	public static boolean isNullOrEmpty(String data) {
		return !isNotNullAndNotEmpty(data);
	}

	/**
	 * @param data value
	 * @param def default
	 * @return data, or def when data is null
	 */
	public static String getNotNullData(String data, String def) {
		return data != null ? data : def;
	}

	/**
	 * @param map values by key
	 * @param key key
	 * @return the first of getStringValues, or null when the key has no value
	 */
	public static String getStringValue(Map map, String key) {
		String[] values = getStringValues(map, key);
		if (values == null) {
			return null;
		}
		// A value of "" gives [""], so this returns "" rather than null.
		return values[0];
	}

	/**
	 * A String[] value is returned as is; any other value is split at commas, so "ko, en" gives
	 * [ko, en].
	 * @param map values by key
	 * @param key key
	 * @return the values, or null when the key has no value
	 */
	public static String[] getStringValues(Map map, String key) {
		Object value = map.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof String[]) {
			// The array from the map itself is returned, not a copy, so changing it changes the
			// map.
			return (String[]) value;
		}
		// Trimmed first, so " ko , en " gives [ko, en]. "a,,b" gives [a, "", b], while split drops
		// trailing empties, so "a," gives [a].
		return value.toString().trim().split("\\s*,\\s*");
	}
}
