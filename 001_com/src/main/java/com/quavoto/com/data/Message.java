package com.quavoto.com.data;

import java.util.Map;

/**
 * A message to look up by key, with the values for its named placeholders.
 */
public interface Message {

	/**
	 * @return message key
	 */
	public String getKey();

	/**
	 * @return values by placeholder name
	 */
	public Map getParamMap();
}
