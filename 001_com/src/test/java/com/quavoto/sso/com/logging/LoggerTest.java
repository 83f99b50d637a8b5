/*
 * Sets up Logger from a map-backed Configuration and reads the written file back to check
 * per-channel thresholds. The test expects XMLApi calls under [xml] at the CoreLogLevel threshold
 * and Proc calls under [sso] at ProcLogLevel.
 */
package com.quavoto.sso.com.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavoto.com.conf.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class LoggerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesEachChannelAtItsLevel() throws Exception {
		final Map conf = new HashMap();
		conf.put("CoreLogLevel", "WARN");
		conf.put("ProcLogLevel", "DEBUG");
		// The logs subfolder does not exist yet, so the test relies on Logger creating the
		// directory.
		conf.put("LogFilePath", tmp.getRoot().getPath() + "/logs/");
		conf.put("LogFileName", "test.log");
		Logger.init(new Configuration() {
			public String getStrValue(String name) {
				return (String) conf.get(name);
			}
		});

		Logger.errorXMLApi("core error");
		// INFO is below WARN, so this entry must not appear.
		Logger.infoXMLApi("core info");
		Logger.debugProc("proc debug");
		// TRACE is below DEBUG, so this entry must not appear either.
		Logger.traceProc("proc trace");
		// The cause's stack trace follows the entry, and its first line is checked below.
		Logger.errorProc("proc error", new IllegalStateException("cause"));
		// The SQL and its bound values go on one entry, expected as "... ? [x]".
		Logger.debugProc("select * from t where a = ?", new Object[] { "x" });
		Logger.debugProc(new MockHttpServletRequest("GET", "/app/acs"));

		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "logs/test.log").toPath()), "UTF-8");
		assertTrue(log.contains("ERROR [xml] core error"));
		assertFalse(log.contains("core info"));
		assertTrue(log.contains("DEBUG [sso] proc debug"));
		assertFalse(log.contains("proc trace"));
		assertTrue(log.contains("ERROR [sso] proc error"));
		assertTrue(log.contains("java.lang.IllegalStateException: cause"));
		assertTrue(log.contains("select * from t where a = ? [x]"));
		assertTrue(log.contains("GET http://localhost/app/acs"));
	}
}
