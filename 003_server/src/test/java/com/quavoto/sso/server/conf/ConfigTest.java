/*
 * Tests Config, which keeps its loaded configuration in the static Config.conf. Each test writes
 * CONFIG to a temporary folder and loads it with init, then reads plain, nested and ref values, or
 * changes parameters and reloads the file to see them persisted. Config.conf is cleared before and
 * after every test so no test sees another test's configuration.
 */
package com.quavoto.sso.server.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ConfigTest {

	/**
	 * Hosts lists several values, one of them with a ref, and LogFilePath has both a value and a
	 * ref.
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<sso_config>\n"
			+ "\t<env_param>\n"
			+ "\t\t<param name=\"SPProviderId\" value=\"http://sp.example.com/sp\"/>\n"
			+ "\t\t<param name=\"ManageServerPort\" value=\"9099\"/>\n"
			+ "\t\t<param name=\"BadPort\" value=\"90a\"/>\n"
			+ "\t\t<param name=\"Hosts\"><values><value>a.example.com</value><value ref=\"hostB\">b.example.com</value></values></param>\n"
			+ "\t\t<param name=\"LogFilePath\" value=\"/var/log/sso\" ref=\"logDir\"/>\n"
			+ "\t</env_param>\n"
			+ "</sso_config>\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	@Before
	public void writeConfig() throws Exception {
		// Clears any instance left by a test that failed before its @After ran.
		Config.conf = null;
		dir = folder.getRoot();
		FileOutputStream out = new FileOutputStream(new File(dir, "sso_config.xml"));
		out.write(CONFIG.getBytes("UTF-8"));
		out.close();
		Config.init(dir.getPath(), "sso_config.xml");
	}

	@After
	public void forgetConfig() {
		Config.conf = null;
	}

	@Test
	public void readsSingleNestedAndRefValues() {
		assertEquals("http://sp.example.com/sp", Config.getStringValue("SPProviderId"));
		assertEquals(9099, Config.getIntValue("ManageServerPort"));
		assertArrayEquals(new String[] { "a.example.com", "b.example.com" }, Config.getStringValues("Hosts"));
		assertEquals("hostB", Config.getValueObjs("Hosts")[1].getRef());
		// The ref of a single-valued param is read through the instance, and its value stays
		// readable by name.
		assertEquals("logDir", Config.getConfInstance().getRef("LogFilePath"));
		assertEquals("/var/log/sso", Config.getStringValue("LogFilePath"));
	}

	@Test
	public void missingOrMalformedValuesGiveTheDefault() {
		// "90a" is not a number, so the default 7 comes back just as it does for a name that is
		// not there.
		assertEquals(7, Config.getIntValue("BadPort", 7));
		assertEquals(7, Config.getIntValue("NoSuchParam", 7));
		assertFalse(Config.getBooleanValue("NoSuchParam", false));
	}

	@Test
	public void changedParametersAreSavedAndReadBackFromTheFile() throws Exception {
		Config.setEnvConfig("SPProviderId", new String[] { "http://other.example.com/sp" });
		Config.setEnvConfig("Hosts", new String[] { "c.example.com", "d.example.com" });
		// Banner is not in the file, and its value holds a line break; both must survive saving.
		Config.setEnvConfig("Banner", new String[] { "line one\nline two" });
		Config.saveModifiedConfiguration();

		// Dropping the instance makes the asserts below read from the saved file, not from memory.
		Config.conf = null;
		Config.init(new File(dir, "sso_config.xml"));
		assertEquals("http://other.example.com/sp", Config.getStringValue("SPProviderId"));
		assertArrayEquals(new String[] { "c.example.com", "d.example.com" }, Config.getStringValues("Hosts"));
		assertEquals("line one\nline two", Config.getStringValue("Banner"));
		// The port was never set, so this checks that unchanged parameters are kept on save.
		assertEquals(9099, Config.getIntValue("ManageServerPort"));
		// the file before the change is kept beside it as a timestamped backup
		assertEquals(2, dir.list().length);
	}

	@Test
	public void aReconfiguredDocumentIsSavedToTheFile() throws Exception {
		// Swapping 9099 for 9100 gives a document that differs only in ManageServerPort.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(CONFIG.replace("9099", "9100").getBytes("UTF-8")));
		Config.reconfigure(doc);

		Config.conf = null;
		Config.init(new File(dir, "sso_config.xml"));
		// 9100 read back from disk shows reconfigure wrote the new document to the file.
		assertEquals(9100, Config.getIntValue("ManageServerPort"));
	}
}
