package com.quavoto.com.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;

/**
 * File logger with one threshold Level per channel. A message is written, one entry per call,
 * when its Level is at or above the threshold of its channel; a channel with no threshold writes
 * nothing. Each entry reads "2024-01-01 12:00:00,000 INFO [sso] message".
 */
public class GeneralLogger {

	/**
	 * Each LDAP item and each request header or parameter starts on its own indented line, using
	 * the platform line break.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private Map levelByChannel;

	private PrintWriter writer;

	/**
	 * SimpleDateFormat keeps state between calls. It is used only inside the synchronized write,
	 * so one thread formats at a time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	/**
	 * Opens filePath/fileName for appending, creating the directories.
	 * @param filePath log directory
	 * @param fileName log file name
	 * @param levelByChannel threshold Level by channel name
	 */
	public GeneralLogger(String filePath, String fileName, Map levelByChannel) {
		// The map is kept, not copied, so later changes to it change the thresholds of a running
		// logger.
		this.levelByChannel = levelByChannel;
		File dir = new File(filePath);
		// The result is ignored. A directory that cannot be made shows up as a failure to open the
		// file below.
		dir.mkdirs();
		try {
			// true appends to an existing file. UTF-8 is given so the encoding does not depend on
			// the platform default.
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), "UTF-8"));
		} catch (IOException e) {
			// On failure writer stays null, and isEnabled then turns every log call into a no-op.
			System.err.println("Log file open fail : " + e.getMessage());
		}
	}

	/**
	 * @return false when the log file could not be opened; such a logger writes nothing
	 */
	public boolean isInit() {
		return writer != null;
	}

	/**
	 * @param channel channel name
	 * @return true when DEBUG messages of the channel are written
	 */
	public boolean isDebugEnabled(String channel) {
		return isEnabled(channel, Level.DEBUG);
	}

	public void log(String channel, String message, Level level) {
		if (isEnabled(channel, level)) {
			write(channel, message, null, level);
		}
	}

	public void log(String channel, String message, Throwable t, Level level) {
		if (isEnabled(channel, level)) {
			write(channel, message, t, level);
		}
	}

	public void log(String channel, Throwable t, Level level) {
		if (isEnabled(channel, level)) {
			// String.valueOf gives the class name and message of t, and "null" when t is null.
			write(channel, String.valueOf(t), t, level);
		}
	}

	/**
	 * Writes the message followed by each LDAP modification.
	 */
	public void log(String channel, String message, ModificationItem[] modItems, Level level) {
		if (isEnabled(channel, level)) {
			StringBuffer sb = new StringBuffer(String.valueOf(message));
			for (int i = 0; modItems != null && i < modItems.length; i++) {
				sb.append(LINE_SEPARATOR).append("  ").append(modItems[i]);
			}
			write(channel, sb.toString(), null, level);
		}
	}

	/**
	 * Writes the message followed by the LDAP attributes.
	 */
	public void log(String channel, String message, Attributes attributes, Level level) {
		if (isEnabled(channel, level)) {
			write(channel, new StringBuffer(String.valueOf(message)).append(" ").append(attributes).toString(), null, level);
		}
	}

	/**
	 * Writes the SQL followed by its bound values, e.g. "select 1 from t where a = ? [x]".
	 */
	public void log(String channel, String sql, Object[] params, Level level) {
		if (isEnabled(channel, level)) {
			StringBuffer sb = new StringBuffer(String.valueOf(sql)).append(" ");
			// A null params is written as "[]", the same as an empty array.
			sb.append(params == null ? "[]" : Arrays.asList(params).toString());
			write(channel, sb.toString(), null, level);
		}
	}

	/**
	 * Writes the method, URL, headers and parameters of the request.
	 */
	public void log(String channel, HttpServletRequest request, Level level) {
		if (isEnabled(channel, level)) {
			StringBuffer sb = new StringBuffer(request.getMethod()).append(" ").append(request.getRequestURL());
			if (request.getQueryString() != null) {
				sb.append("?").append(request.getQueryString());
			}
			Enumeration names = request.getHeaderNames();
			while (names != null && names.hasMoreElements()) {
				String name = (String) names.nextElement();
				sb.append(LINE_SEPARATOR).append("  header ").append(name).append(": ").append(request.getHeader(name));
			}
			names = request.getParameterNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				sb.append(LINE_SEPARATOR).append("  param ").append(name).append("=")
						.append(Arrays.asList(request.getParameterValues(name)));
			}
			write(channel, sb.toString(), null, level);
		}
	}

	private boolean isEnabled(String channel, Level level) {
		// The threshold is looked up on every call. A channel missing from the map writes nothing
		// at any Level.
		Level threshold = (Level) levelByChannel.get(channel);
		return writer != null && threshold != null && level.isGreaterOrEqual(threshold);
	}

	/**
	 * Synchronized so lines from different threads do not interleave within one entry.
	 */
	private synchronized void write(String channel, String message, Throwable t, Level level) {
		writer.print(dateFormat.format(new Date()));
		writer.print(" ");
		writer.print(level);
		writer.print(" [");
		writer.print(channel);
		writer.print("] ");
		writer.println(message);
		if (t != null) {
			t.printStackTrace(writer);
		}
		// Flushed per entry, so the file is current while the writer stays open and readers see
		// every entry at once.
		writer.flush();
	}
}
