/*
 * Checks variable expansion against the running JVM and checks path normalization.
 */
package com.quavoto.com.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void parseEnvValueExpandsPropertiesThenEnvironment() {
		String home = System.getProperty("user.home");
		String path = System.getenv("PATH");
		// Expected values come from this same JVM, and the undefined name stays unexpanded.
		assertEquals(home + "/logs/" + path + "/${no.such.name}",
				Util.parseEnvValue("${user.home}/logs/${PATH}/${no.such.name}"));
	}

	@Test
	public void normalizeFilePathUsesSingleForwardSlashes() {
		// Backslashes become slashes first, and then the doubled slashes collapse.
		assertEquals("C:/conf/WEB-INF/a.xml", Util.normalizeFilePath("C:\\conf\\\\WEB-INF//a.xml"));
	}
}
