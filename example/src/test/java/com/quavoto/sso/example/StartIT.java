package com.quavoto.sso.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.protocol.AuthnRequest;
import com.quavoto.sso.server.util.KeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xml.security.Init;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example deployed in Jetty: boot, the application page's sign-in, and the processor servlet.
 */
public class StartIT {

	@BeforeClass
	public static void start() throws Exception {
		JettyServer.start();
	}

	/** Bootstrap read sso_config.xml and sso_metadata.xml, logged to its file, started the management client. */
	@Test
	public void bootLogsToTheConfiguredFile() throws Exception {
		// Without the system property sso.log.dir this throws before the check, as does a missing
		// sp.log.
		String log = new String(Files.readAllBytes(Paths.get(System.getProperty("sso.log.dir"), "sp.log")), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Manage Client Started"));
	}

	/** With no session the application page answers with the SP's signed AuthnRequest, posted to the IdP's SSO URL. */
	@Test
	public void appPageWithoutSessionSendsAuthnRequest() throws Exception {
		// HttpURLConnection runs no scripts, so the auto-submit form is read as plain HTML.
		HttpURLConnection conn = (HttpURLConnection) new URL(JettyServer.BASE + "/sp/app").openConnection();
		// The application sends 401, but the SP answers with 200 and the AuthnRequest form.
		assertEquals(200, conn.getResponseCode());
		String html = read(conn.getInputStream());
		assertTrue(html, html.contains("action=\"http://localhost:8080/idp/sso\""));
		// The value runs up to the next quote, which Base64 text never contains.
		Matcher m = Pattern.compile("name=\"SAMLRequest\" value=\"([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());

		// Both initialisations come before the AuthnRequest is parsed and its signature checked.
		Init.init();
		SAMLObjectFactory.init();
		AuthnRequest authnRequest = (AuthnRequest) new SAMLObjectFactory().getSAMLObject(Base64.getDecoder().decode(m.group(1)));
		assertEquals("http://localhost:8080/sp/saml/acs", authnRequest.getAssertionConsumerServiceURL());
		// Verified with the public key deployed under target/sp, the one that pairs with the SP's
		// signing key.
		assertTrue(authnRequest.getSignature().verify(KeyUtil.getPublicKey("target/sp/WEB-INF/keys/sp_public.der", "RSA")));
	}

	/** A processor's HttpException (here an unreadable SAMLResponse at the ACS) becomes a 500. */
	@Test
	public void processorFailureIsAnErrorStatus() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(JettyServer.BASE + "/sp/saml/acs").openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("SAMLResponse=" + Base64.getEncoder().encodeToString("not xml".getBytes())).getBytes());
		out.close();
		assertEquals(500, conn.getResponseCode());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
