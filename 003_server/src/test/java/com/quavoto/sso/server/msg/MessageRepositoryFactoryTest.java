/*
 * Tests MessageUtil lookups through a property-file MessageRepository set up once per class with
 * Korean as the default and English as also supported. Messages are chosen by the request's
 * preferred locale or by a language code, with positional or named parameters filled in. An
 * unsupported language falls back to the default, and an unknown key or bundle gives the key
 * itself.
 */
package com.quavoto.sso.server.msg;

import static org.junit.Assert.assertEquals;

import com.quavoto.com.data.Message;
import com.quavoto.sso.server.util.MessageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * The bundles are test resources under /msg, found through the web application's real path.
 */
public class MessageRepositoryFactoryTest {

	@BeforeClass
	public static void init() {
		Map env = new HashMap();
		// Selects the repository implementation by class name, then sets the default language, the
		// supported languages as a comma list, and where the bundles live.
		env.put(MessageRepository.MESSAGE_REPOSITORY, MessageRepositoryPropertyImpl.class.getName());
		env.put(MessageRepository.DEFAULT_LANGUAGE, "ko");
		env.put(MessageRepository.SUPPORT_LANGUAGE, "ko, en");
		env.put(MessageRepository.MESSAGE_PATH, "/msg");
		MessageRepositoryFactory.init(new MockServletContext(), env);
	}

	private static MockHttpServletRequest requestIn(Locale locale) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setPreferredLocales(Collections.singletonList(locale));
		return request;
	}

	@Test
	public void messagesComeInTheRequestsLanguageWithParametersFilled() {
		assertEquals("Login of kim failed at 10:00.",
				MessageUtil.getMessage("sso_message", requestIn(Locale.ENGLISH), "Login.Fail", new String[] { "kim", "10:00" }));
		// A Message supplies its key and a map of named parameters in place of an array.
		Message welcome = new Message() {
			public String getKey() {
				return "welcome";
			}

			public Map getParamMap() {
				return Collections.singletonMap("user", "kim");
			}
		};
		assertEquals("kim, welcome.", MessageUtil.getMessage("sso_message", "en", welcome));
	}

	@Test
	public void anUnsupportedLanguageGetsTheDefaultAndAMissingKeyItself() {
		// French is not among the supported languages, so the Korean default bundle answers.
		MockHttpServletRequest request = requestIn(Locale.FRENCH);
		assertEquals("kim 님의 로그인이 10:00에 실패했습니다.",
				MessageUtil.getMessage("sso_message", request, "login.fail", new String[] { "kim", "10:00" }));
		// An unknown key comes back unchanged, not as null and not as an error.
		assertEquals("no.such.key", MessageUtil.getMessage("sso_message", request, "no.such.key"));
	}

	@Test
	public void aMissingBundleGivesTheKeyItself() {
		// An unknown bundle also gives back the key, even for a language that is supported.
		assertEquals("login.fail", MessageUtil.getMessage("no_such_bundle", requestIn(Locale.ENGLISH), "login.fail"));
	}
}
