/*
 * Builds a new SPIDSelectorFactory for each configuration and checks which SPIDSelector it returns
 * and what SP id that selector gives for a request's host. The configured selector class is
 * removed after each test, so every test starts from the default.
 */
package com.quavoto.sso.sp.conf;

import static org.junit.Assert.assertEquals;

import com.quavoto.sso.server.conf.Config;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SPIDSelectorFactoryTest {

	/**
	 * Configuration key whose value names the selector class.
	 */
	private static final String SELECTOR_CLASS = "SPIDSelectorClass";

	@BeforeClass
	public static void initConfig() {
		// Loaded once for the class; the tests change only the selector key.
		Config.init(SPIDSelectorFactoryTest.class.getResourceAsStream("/sso_config.xml"));
	}

	@After
	public void dropSelectorClass() {
		// Removing the key after each test keeps one test's class choice out of the next.
		Config.getConfInstance().removeParameter(SELECTOR_CLASS);
	}

	/** The factory is a singleton built once; a new one is built here for each configuration. */
	private static SPIDSelector selectorFromConfig() throws Exception {
		// The constructor is private, so reflection builds a fresh factory that reads the current
		// configuration.
		Constructor constructor = SPIDSelectorFactory.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		return ((SPIDSelectorFactory) constructor.newInstance()).getSPIDSelector();
	}

	private static MockHttpServletRequest requestTo(String host) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sp/app");
		request.setServerName(host);
		request.setServerPort(8080);
		return request;
	}

	@Test
	public void withoutALoadableSelectorClassTheConfiguredSpIdIsUsed() throws Exception {
		assertEquals(DefaultSPIDSelector.class, selectorFromConfig().getClass());
		// A class name that cannot be loaded falls back to DefaultSPIDSelector rather than
		// failing.
		Config.setEnvConfig(SELECTOR_CLASS, new String[] { "com.example.NoSuchSelector" });
		SPIDSelector selector = selectorFromConfig();
		assertEquals(DefaultSPIDSelector.class, selector.getClass());
		assertEquals("http://localhost/sp", selector.getSPID(requestTo("other.example.com")));
	}

	@Test
	public void configBasedSelectorPicksTheSpIdByRequestHost() throws Exception {
		Config.setEnvConfig(SELECTOR_CLASS, new String[] { ConfigBasedSPIDSelector.class.getName() });
		SPIDSelector selector = selectorFromConfig();
		assertEquals("http://other.example.com/sp", selector.getSPID(requestTo("other.example.com")));
		assertEquals("http://localhost/sp", selector.getSPID(requestTo("unknown.example.com")));
	}
}
