package com.quavoto.com.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills "{name}" placeholders from a Map, or "{0}", "{1}" ... from an array. A placeholder with
 * no value is left as it is.
 */
public class MessageNameFormat {

	/**
	 * Any brace-free text between braces is a name, so "{0}" is looked up as the name "0" here.
	 */
	private static final Pattern NAMED = Pattern.compile("\\{([^{}]+)\\}");

	private static final Pattern INDEXED = Pattern.compile("\\{([0-9]+)\\}");

	private String pattern;

	/**
	 * @param pattern message with placeholders
	 */
	public MessageNameFormat(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @param param values by placeholder name
	 * @return formatted message
	 */
	public String format(Map param) {
		Matcher matcher = NAMED.matcher(pattern);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			Object value = param.get(matcher.group(1));
			// With no value, the placeholder text itself is put back, so "{host}" stays "{host}".
			String replace = value == null ? matcher.group() : value.toString();
			// quoteReplacement keeps '$' and '\' in values literal. Without it, "a$b" would be
			// read as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @param param values by placeholder index
	 * @return formatted message
	 */
	public String format(String[] param) {
		Matcher matcher = INDEXED.matcher(pattern);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			// An index past the end of the array, or a null element, keeps the placeholder, so
			// "{1}" with one value stays.
			String replace = index < param.length && param[index] != null ? param[index] : matcher.group();
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
