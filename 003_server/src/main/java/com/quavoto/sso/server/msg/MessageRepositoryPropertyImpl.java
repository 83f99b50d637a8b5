package com.quavoto.sso.server.msg;

import com.quavoto.sso.server.util.ConfigFileUtil;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

/**
 * 프로퍼티 방식의 MessageRepository 의 구현
 * 
 */
public class MessageRepositoryPropertyImpl extends AbstractMessageRepository {
	private String msgPath;

	private ClassLoader classLoader;

	private Map env;

	private ServletContext servletContext;

	/**
	 * 메시지 경로를 설정하고 메시지 번들용 클래스 로더를 생성한다.
	 */
	public void init(ServletContext servletContext, Map env) {
		this.servletContext = servletContext;
		this.env = env;
		// A missing path property throws NullPointerException here, because setMsgPath rejects
		// null.
		setMsgPath(Asserter.getStringValue(this.env,
				MessageRepository.MESSAGE_PATH));
		Thread thread = Thread.currentThread();
		ClassLoader contextClassLoader = thread.getContextClassLoader();
		// ClassLoader asks the parent first. findResource below runs only for bundle files the
		// context loader cannot find.
		classLoader = new PropertyClassLoader(this, contextClassLoader);
	}

	/**
	 * 소문자로 바꾼 key 로 프로퍼티 번들에서 메시지를 찾는다. 없으면 null 을 반환한다.
	 */
	public String loadMessage(String bundleName, String locale, String key) {
		if (key == null)
			return null;

        // Keys are lowercased, so the property files must define their keys in lower case.
        key = key.toLowerCase();
		try {
			// The whole locale string is used as the language code of the Locale.
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName,
					new Locale(locale), classLoader);
			return bundle.getString(key);
		} catch (MissingResourceException mre) {
			// A missing bundle or key is logged and reported as null, which getMessage turns into
			// the key.
			Logger.warnProc(mre.getMessage());
			return null;
		}
	}

	/**
	 * @param msgPath
	 *            The msgPath to set.
	 */
	public void setMsgPath(String msgPath) {
		if (msgPath == null)
			throw new NullPointerException();
		// Backslashes become forward slashes, e.g. "conf\msg" becomes "conf/msg", so the path also
		// suits getRealPath and getResource.
		if (msgPath.indexOf("\\") > -1)
			msgPath = msgPath.replaceAll("\\\\", "/");
		this.msgPath = msgPath;
	}

	private static class PropertyClassLoader extends ClassLoader {
		final MessageRepositoryPropertyImpl outer;

		/**
		 * @param parent
		 */
		PropertyClassLoader(MessageRepositoryPropertyImpl impl,
				ClassLoader parent) {
			super(parent);
			outer = impl;
		}

		/**
		 * 먼저 absolute 경로를 사용한다. 이는 절대 경로에 위치한 메시지를 의미한다. 그것이 없는 경우 servlet
		 * context를 상대경로로 하는 메시지를 찾는다. 여기서도 어플리케이션 서버의 웹 루트를 찾아가야 한다. 그것이 없는 것은
		 * private message를 의미한다.
		 */
		protected URL findResource(String name) {
			try {
				/*
				 * 1. 절대 경로를 사용할 경우 private web의 위치를 지정한다고 생각한다.
				 */
				// 1. 절대 경로
				File file = new File(outer.msgPath, name);
				// The path is first tried as a plain file-system location.
				if (file.exists())
					return file.toURL();

				// 2. public web 경로
				String msgDir = outer.servletContext.getRealPath(outer.msgPath);
				if (msgDir != null) {
					file = new File(msgDir, name);
					if (file.exists())
						return file.toURL();
				}

				// 3. private web 경로 (별도 구성시, context 기준)
				String resourcePath = ConfigFileUtil
						.normalizeFilePath(new StringBuffer(String.valueOf(outer.msgPath))
								.append("/").append(name).toString());
				// Last resort is a resource inside the web context; the result is null when it is
				// absent there too.
				return outer.servletContext.getResource(resourcePath);
			} catch (MalformedURLException e) {
				// A malformed URL is treated as not found.
				return null;
			}
		}
	}
}
