package com.quavoto.com.util;

/**
 * Escapes text for use inside a quoted HTML attribute value.
 */
public class HTMLEncoder {

	/**
	 * Replaces &amp;, &lt;, &gt;, &quot; and ' by character references.
	 * @param value text
	 * @return escaped text
	 */
	public static String encode(String value) {
		// A null value throws NullPointerException. 16 extra characters leave room for a few
		// references before the buffer grows.
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				// A numeric reference, since &apos; is not defined in HTML 4.
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
