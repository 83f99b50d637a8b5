/*
 * Renders an HTML form page from a classpath template that is loaded once into a static string and
 * shared by all instances. The caller sets the action URL and adds hidden parameters, then calls
 * toString or one of the write methods. Each render scans the template for brace tokens: {ACTION}
 * becomes the escaped action URL, and {HIDDENPARAM} becomes one hidden input per added parameter,
 * in the order they were added. Each render starts a fresh matcher, so an instance can be rendered
 * more than once with the same result.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.util.HTMLEncoder;
import com.quavoto.com.util.Util;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;

public class HttpPostHTML
{
	private static final String DEFAULT_POST_TEMPLATE = "com/quavoto/sso/server/send/post_html_template.xml";
	private static final String INPUT_START = "<input type=\"hidden\" name=\"";
	private static final String INPUT_VALUE = "\" value=\"";
	private static final String INPUT_END = "\" />\n";
	private static final String HIDDENPARAM = "{HIDDENPARAM}";
	private static final String ACTION = "{ACTION}";
	/**
	 * Matches any brace-wrapped run of capital letters, including "{}". Tokens other than the two
	 * known ones produce no output, so they disappear from the page.
	 */
	private static final Pattern pattern = Pattern.compile("[{][A-Z]*[}]");

	/**
	 * Shared across instances; the first constructor call fills it.
	 */
	private static String HTMLBODY;

	private Matcher matcher;
	private String actionURL;
	private List hiddenValues = new ArrayList();

	/**
	 * Every instance needs the template, so it is loaded here on first use.
	 */
	public HttpPostHTML()
	{
		if (HTMLBODY == null)
			setHTMLBody();
	}

	private void initMatcher()
	{
		matcher = pattern.matcher(HTMLBODY);
	}

	// Escapes text for use inside a double-quoted HTML attribute; null stays null
	private static String escapeAttribute(String text)
	{
		// For example, a"b<c becomes a&quot;b&lt;c.
		return text == null ? null : HTMLEncoder.encode(text);
	}

	/**
	 * Returns at once if the template is already loaded. Otherwise it reads the template through
	 * the thread's context class loader and decodes it as UTF-8. A read failure becomes
	 * SSOFatalException.
	 */
	public synchronized void setHTMLBody()
	{
		if (HTMLBODY != null)
		{
			return;
		}
		Thread thread = Thread.currentThread();
		ClassLoader classLoader = thread.getContextClassLoader();
		InputStream in = classLoader.getResourceAsStream(DEFAULT_POST_TEMPLATE);
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > -1)
				bytes.write(buffer, 0, len);
			HTMLBODY = new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e)
		{
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		} finally
		{
			Util.release(in);
		}
	}

	public void setActionURL(String actionURL)
	{
		this.actionURL = actionURL;
	}

	public void addHiddenParam(String name, String value)
	{
		hiddenValues.add(new HiddenValue(name, value));
	}

	/**
	 * Builds the whole page in memory using the same substitution as the write methods. For
	 * example, the template <form action="{ACTION}">{HIDDENPARAM}</form> with action a and
	 * parameter (RelayState, x) renders as <form action="a"><input type="hidden" name="RelayState"
	 * value="x" /> followed by a newline and </form>.
	 */
	public String toString()
	{
		initMatcher();
		StringBuffer html = new StringBuffer();
		int end = 0;
		while (matcher.find())
		{
			int start = matcher.start();

			// Copies the literal template text between the end of the previous token and the start
			// of this one.
			html.append(HTMLBODY.substring(end, start));

			String text = matcher.group();
			if (ACTION.equals(text))
				html.append(escapeAttribute(actionURL));
			else if (HIDDENPARAM.equals(text))
			{
				Iterator iterator = hiddenValues.iterator();
				while (iterator.hasNext())
				{
					HiddenValue hiddenValue = (HiddenValue) iterator.next();
					html.append(INPUT_START);
					html.append(escapeAttribute(hiddenValue.getName()));
					html.append(INPUT_VALUE);
					html.append(escapeAttribute(hiddenValue.getValue()));
					html.append(INPUT_END);
				}
			}
			// end moves past the token whether or not it was recognized, which is what drops
			// unknown tokens.
			end = matcher.end();
		}

		// Adds the template text that follows the last token; with no tokens at all, this is the
		// whole template.
		html.append(HTMLBODY.substring(end));

		return html.toString();
	}

	/**
	 * Written as UTF-8, the charset the template declares; the servlet stream's print takes
	 * Latin-1 only.
	 */
	public void write(ServletOutputStream servletOut) throws IOException
	{
		PrintStream out = new PrintStream(servletOut, false, "UTF-8");
		initMatcher();
		int end = 0;
		while (matcher.find())
		{
			int start = matcher.start();

			out.print(HTMLBODY.substring(end, start));

			String text = matcher.group();
			if (ACTION.equals(text))
				out.print(escapeAttribute(actionURL));
			else if (HIDDENPARAM.equals(text))
			{
				Iterator iterator = hiddenValues.iterator();
				while (iterator.hasNext())
				{
					HiddenValue hiddenValue = (HiddenValue) iterator.next();
					out.print(INPUT_START);
					out.print(escapeAttribute(hiddenValue.getName()));
					out.print(INPUT_VALUE);
					out.print(escapeAttribute(hiddenValue.getValue()));
					out.print(INPUT_END);
				}
			}
			end = matcher.end();
		}

		out.print(HTMLBODY.substring(end));
		// Flushes, leaving the servlet stream open.
		out.flush();
	}

	public void write(OutputStream out) throws IOException
	{
		// This PrintStream uses the platform default charset, unlike the servlet variant; the
		// senders use this method only for their debug copies.
		PrintStream outputStream = new PrintStream(out);
		initMatcher();
		int end = 0;
		while (matcher.find())
		{
			int start = matcher.start();

			outputStream.print(HTMLBODY.substring(end, start));

			String text = matcher.group();
			if (ACTION.equals(text))
				outputStream.print(escapeAttribute(actionURL));
			else if (HIDDENPARAM.equals(text))
			{
				Iterator iterator = hiddenValues.iterator();
				while (iterator.hasNext())
				{
					HiddenValue hiddenValue = (HiddenValue) iterator.next();
					outputStream.print(INPUT_START);
					outputStream.print(escapeAttribute(hiddenValue.getName()));
					outputStream.print(INPUT_VALUE);
					outputStream.print(escapeAttribute(hiddenValue.getValue()));
					outputStream.print(INPUT_END);
				}
			}
			end = matcher.end();
		}

		outputStream.print(HTMLBODY.substring(end));
		outputStream.flush();
	}

	/**
	 * Prints a rendered form with one hidden parameter to standard output.
	 */
	public static void main(String[] args) throws Exception
	{
		HttpPostHTML html = new HttpPostHTML();
		html.setActionURL("http://localhost:8088/web_test/index.jsp");
		html.addHiddenParam("RelayState", "0043bfc1bc45110dae17004005b13a2b");
		System.out.println(html.toString());

	}

	/**
	 * An inner class, so each value holds a reference to its owning form. Because equality and
	 * hashing include that owner, equal name/value pairs from different forms are not equal.
	 */
	public class HiddenValue
	{
		private String name;
		private String value;

		public HiddenValue(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			return value;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			HiddenValue other = (HiddenValue) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (name == null)
			{
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (value == null)
			{
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}

		private HttpPostHTML getOuterType()
		{
			return HttpPostHTML.this;
		}

	}
}
