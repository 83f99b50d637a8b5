package com.quavoto.com.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Quiet resource release, string and path helpers. Not final: other utilities extend it.
 */
public class Util {

	/**
	 * [^}]+ ends at the first '}', so a name is never empty and never holds '}'.
	 */
	private static final Pattern ENV_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Protected so subclasses can extend the class. All members are static.
	 */
	protected Util() {
	}

	/** Closes the statement, ignoring null and any error. */
	public static void release(Statement stmt) {
		if (stmt == null) {
			return;
		}
		try {
			stmt.close();
		} catch (SQLException e) {
		}
	}

	/** Closes the result set, ignoring null and any error. */
	public static void release(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			rs.close();
		} catch (SQLException e) {
		}
	}

	/** Closes the reader, ignoring null and any error. */
	public static void release(Reader reader) {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
		}
	}

	/** Closes the stream, ignoring null and any error. */
	public static void release(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/** Closes every stream of the array, ignoring null and any error. */
	public static void release(InputStream[] in) {
		if (in == null) {
			return;
		}
		for (int i = 0; i < in.length; i++) {
			release(in[i]);
		}
	}

	/** Closes the stream, ignoring null and any error. */
	public static void release(OutputStream out) {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
		}
	}

	/** Closes the channel, ignoring null and any error. */
	public static void release(SocketChannel channel) {
		if (channel == null) {
			return;
		}
		try {
			channel.close();
		} catch (IOException e) {
		}
	}

	/**
	 * @param value text
	 * @return value in application/x-www-form-urlencoded form, UTF-8
	 */
	public static String urlEncode(String value) {
		// This Charset overload throws no UnsupportedEncodingException. Spaces become '+', not
		// %20.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * @param values strings
	 * @return the strings joined with nothing between them
	 */
	public static String stringMerge(String[] values) {
		StringBuffer sb = new StringBuffer();
		// A null element is appended as the text "null".
		for (int i = 0; i < values.length; i++) {
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Expands each "${name}" by the system property name or, when there is none, the environment
	 * variable name. A reference that neither defines is left as it is. For example
	 * "${user.home}/sso_logs/" gives "/home/app/sso_logs/".
	 * @param value path with references
	 * @return expanded path
	 */
	public static String parseEnvValue(String value) {
		Matcher matcher = ENV_REFERENCE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			// A system property wins over an environment variable of the same name.
			String replace = System.getProperty(name);
			if (replace == null) {
				replace = System.getenv(name);
			}
			if (replace == null) {
				// Neither is defined, so "${no.such.name}" stays as it is.
				replace = matcher.group();
			}
			// quoteReplacement keeps '$' and '\' from the property or variable literal, as in
			// Windows paths.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Turns '\' into '/' and collapses repeated '/', so "/WEB-INF//a.xml" gives "/WEB-INF/a.xml".
	 * @param path file path
	 * @return normalized path
	 */
	public static String normalizeFilePath(String path) {
		// Backslashes are turned first, so "C:\\conf\\\\a" becomes "C:/conf//a" and then
		// "C:/conf/a".
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	/**
	 * Line breaks and other characters outside the base64 alphabet are skipped.
	 * @param data base64 text
	 * @return decoded bytes
	 */
	public static byte[] base64Decode(String data) {
		// Unlike BASE64.decode, malformed text reaches the caller as IllegalArgumentException, not
		// IOException.
		return Base64.getMimeDecoder().decode(data);
	}
}
