package com.quavoto.sso.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.protocol.Response;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.saml.util.SAMLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.apache.xml.security.Init;
import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.Cookie;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every SP job end to end: the example at /sp and the identity-provider stand-in at /idp in one
 * Jetty, driven by a browser-like client that runs the auto-submit forms. Each test has its own
 * client and its own user, so the tests do not depend on their order.
 */
public class SSOJobsIT {

	private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

	@BeforeClass
	public static void start() throws Exception {
		JettyServer.start();
	}

	/** 401: the IdP asks a user name and the application sees the remote user and the Persistent-Cookie. */
	@Test
	public void loginWith401() throws Exception {
		HtmlPage page = signIn(client(), "/sp/app", "alice");
		assertEquals("alice", text(page, "user"));
		assertFalse(text(page, "cookie").isEmpty());
	}

	/** 499 with Force-Authn: the IdP asks again although it has a session. */
	@Test
	public void forcedLoginWith499() throws Exception {
		WebClient client = client();
		signIn(client, "/sp/app", "bob");
		// signIn takes the first form on the page, so this fails if the IdP skips its form because
		// a session exists.
		assertEquals("bob2", text(signIn(client, "/sp/app?sso=499", "bob2"), "user"));
	}

	/** 399 and 370: the SP vouches for its user with a signed Assertion; the IdP starts its session and signs the user in. */
	@Test
	public void assertionRequestAndIDFederation() throws Exception {
		String[] codes = { "399", "370" };
		for (int i = 0; i < codes.length; i++) {
			WebClient client = client();
			// The code is part of the user name, and each round has a fresh client, so the two
			// rounds share nothing.
			String user = "carol" + codes[i];
			client.getPage(JettyServer.BASE + "/sp/app?sso=" + codes[i] + "&user=" + user + "&keep=true");
			HtmlPage page = current(client);
			assertEquals(codes[i], user, text(page, "user"));
			assertFalse(codes[i], text(page, "cookie").isEmpty());
			// The IdP's own page shows its session user, which shows the IdP session started.
			assertEquals(codes[i], user, text((HtmlPage) client.getPage(JettyServer.BASE + "/idp/"), "user"));
		}
	}

	/** 470: the IdP ends its session, the SP calls the application's Authenticator and the remote user is gone. */
	@Test
	public void spInitiatedLogout() throws Exception {
		WebClient client = client();
		signIn(client, "/sp/app", "dave");
		String sessionID = null;
		Iterator cookies = client.getCookies(new URL(JettyServer.BASE + "/sp/")).iterator();
		while (cookies.hasNext()) {
			Cookie cookie = (Cookie) cookies.next();
			if ("JSESSIONID".equals(cookie.getName())) {
				// Only the part before the first dot is kept, because that is compared with the
				// logged session id. With no JSESSIONID cookie, sessionID stays null and the log
				// check looks for "null".
				sessionID = cookie.getValue().split("\\.")[0];
			}
		}
		client.getPage(JettyServer.BASE + "/sp/app?sso=470");
		assertEquals(JettyServer.BASE + "/sp/index.html", current(client).getUrl().toString());
		assertTrue(log().contains("Application logout, session " + sessionID));
		assertSignInAsked(client);
	}

	/** The IdP's logout reaches the SP's SingleLogoutService, which answers Success and drops the remote user. */
	@Test
	public void idpInitiatedLogout() throws Exception {
		WebClient client = client();
		signIn(client, "/sp/app", "erin");
		assertTrue(text(post(client, "/idp/", new String[] { "action", "logout" }), "result").endsWith(SUCCESS));
		assertSignInAsked(client);
	}

	/** 380: the IdP changes its name ID for the user, then terminates it; the SP lands on the page with Success. */
	@Test
	public void nameIDChangeAndTerminate() throws Exception {
		WebClient client = client();
		signIn(client, "/sp/app", "frank");
		client.getPage(JettyServer.BASE + "/sp/app?sso=380&newid=frank2");
		// The colons of the status URN are percent-encoded in the redirect query, e.g.
		// "urn%3Aoasis%3A...".
		assertTrue(current(client).getUrl().toString().contains("TOP_CD=" + SUCCESS.replace(":", "%3A")));
		assertEquals("frank2", text((HtmlPage) client.getPage(JettyServer.BASE + "/idp/"), "nameid"));
		client.getPage(JettyServer.BASE + "/sp/app?sso=380&newid=terminate");
		assertTrue(current(client).getUrl().toString().contains("TOP_CD=" + SUCCESS.replace(":", "%3A")));
		// After termination the IdP's record is gone, so it shows the user name again.
		assertEquals("frank", text((HtmlPage) client.getPage(JettyServer.BASE + "/idp/"), "nameid"));
	}

	/** The IdP's ManageNameIDRequest reaches the application's NameIDManager, which renames the signed-in user. */
	@Test
	public void idpInitiatedNameIDChange() throws Exception {
		WebClient client = client();
		signIn(client, "/sp/app", "gina");
		HtmlPage page = post(client, "/idp/", new String[] { "action", "nim", "newid", "gina2" });
		assertTrue(text(page, "result").endsWith(SUCCESS));
		assertEquals("gina2", text(page, "nameid"));
		// The SP's page picks up the rename through applyNameID on this next request.
		assertEquals("gina2", text((HtmlPage) client.getPage(JettyServer.BASE + "/sp/app"), "user"));
	}

	/** The back-office call: JSON to the NIMSOAPRequesterProcessor, answered by the IdP over SOAP; without mod it is 400. */
	@Test
	public void backOfficeNameIDChange() throws Exception {
		assertEquals(200, backOffice("{\"mod\":\"upd\",\"nameid\":{\"id\":\"hank\"},\"newnameid\":{\"id\":\"hank2\"}}"));
		assertEquals(400, backOffice("{\"nameid\":{\"id\":\"hank\"},\"newnameid\":{\"id\":\"hank2\"}}"));
	}

	/** AuthProcessor answers with the signed-in user URL-encoded (remote-user-urlencode) in Remote-User, and the Persistent-Cookie. */
	@Test
	public void remoteUserHeader() throws Exception {
		WebClient client = client();
		String cookie = text(signIn(client, "/sp/app", "zo\u00eb m\u00fcller"), "cookie");
		WebResponse response = client.getPage(JettyServer.BASE + "/sp/saml/auth").getWebResponse();
		// UTF-8 form encoding: ë is %C3%AB, ü is %C3%BC, and the space becomes +.
		assertEquals("zo%C3%AB+m%C3%BCller", response.getResponseHeaderValue("Remote-User"));
		assertEquals(cookie, response.getResponseHeaderValue("Persistent-Cookie"));
	}

	/** The IdP's metadata push replaces the deployed metadata file and backs up the old one; the sources stay as they are. */
	@Test
	public void metadataPush() throws Exception {
		File webInf = new File("target/sp/WEB-INF");
		// Listed before the push, so the one new file after it is the backup, even when earlier
		// runs left backups.
		List before = Arrays.asList(webInf.list());
		byte[] deployed = Files.readAllBytes(Paths.get("target/sp/WEB-INF/sso_metadata.xml"));
		byte[] source = Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/sso_metadata.xml"));

		assertTrue(text(post(client(), "/idp/", new String[] { "action", "push" }), "result").endsWith(SUCCESS));
		List backups = new ArrayList(Arrays.asList(webInf.list()));
		backups.removeAll(before);
		assertEquals(1, backups.size());
		// The backup holds the bytes deployed before the push.
		assertArrayEquals(deployed, Files.readAllBytes(new File(webInf, (String) backups.get(0)).toPath()));
		assertTrue(new File(webInf, "sso_metadata.xml").isFile());
		assertArrayEquals(source, Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/sso_metadata.xml")));
	}

	/** The SP's ManageClient sends its frames to the management server (the IdP's page counts them). */
	@Test
	public void managementFramesReachTheServer() throws Exception {
		WebClient client = client();
		// The management client connects on its own schedule, so the count is polled once a second
		// for up to 30 seconds.
		long deadline = System.currentTimeMillis() + 30000;
		while ("0".equals(text((HtmlPage) client.getPage(JettyServer.BASE + "/idp/"), "frames")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(1000);
		}
		// Read once more after the loop, so a timeout fails here.
		assertFalse("0".equals(text((HtmlPage) client.getPage(JettyServer.BASE + "/idp/"), "frames")));
	}

	/** A Response signed with a key the metadata does not know ends at the fail URL with TOP_CD and SECOND_CD. */
	@Test
	public void badSignatureEndsAtFailURL() throws Exception {
		Init.init();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A fresh 2048-bit key pair on every run, so the metadata never knows the signing key.
		KeyPair keys = generator.generateKeyPair();
		Response response = new Response();
		response.setID("_bad");
		response.setIssueInstant(DateTimeUtil.getDateAndTime());
		Issuer issuer = new Issuer();
		issuer.setData("http://localhost:8080/idp");
		response.setIssuer(issuer);
		StatusCode statusCode = new StatusCode();
		statusCode.setValue(SUCCESS);
		Status status = new Status();
		status.setStatusCode(statusCode);
		response.setStatus(status);
		response.setSignature(new Signature((RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate()));
		// Canonicalised with comments and Base64-encoded, as the POST binding's SAMLResponse
		// field.
		String saml = Base64.getEncoder().encodeToString(SAMLUtil.transformC14nWithComments(response.marshal()));

		String url = post(client(), "/sp/saml/acs", new String[] { "SAMLResponse", saml }).getUrl().toString();
		assertTrue(url, url.startsWith(JettyServer.BASE + "/sp/fail.html?TOP_CD="));
		assertTrue(url, url.contains("&SECOND_CD="));
	}

	/** A fresh browser that runs the auto-submit forms and gives up past 40 requests, so no test can loop. */
	private static WebClient client() {
		WebClient client = new WebClient();
		client.getOptions().setCssEnabled(false);
		// Error statuses return a response instead of throwing, so backOffice can read 400 and the
		// auto-submit chain goes on past 401.
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		// HtmlUnit's wrapper constructor installs the wrapper as the client's connection, so it
		// needs no assignment.
		new WebConnectionWrapper(client) {
			private int requests;

			public WebResponse getResponse(WebRequest request) throws IOException {
				// The count covers the client's whole life. A test that runs many steps on one
				// client must stay within 40 requests in all, and the 41st throws.
				if (++requests > 40) {
					throw new IOException("request loop: " + request.getUrl());
				}
				return super.getResponse(request);
			}
		};
		return client;
	}

	/** The page the browser ends on, after the auto-submit forms and redirects. */
	private static HtmlPage current(WebClient client) {
		return (HtmlPage) client.getCurrentWindow().getEnclosedPage();
	}

	/** Opens path, signs in at the IdP's form as user (remembered), and returns the page the browser ends on. */
	private static HtmlPage signIn(WebClient client, String path, String user) throws Exception {
		client.getPage(JettyServer.BASE + path);
		HtmlForm form = (HtmlForm) current(client).getForms().get(0);
		form.getInputByName("user").setValue(user);
		((HtmlCheckBoxInput) form.getInputByName("remember")).setChecked(true);
		form.getInputByValue("Sign in").click();
		return current(client);
	}

	private static HtmlPage post(WebClient client, String path, String[] parameters) throws Exception {
		WebRequest request = new WebRequest(new URL(JettyServer.BASE + path), HttpMethod.POST);
		List pairs = new ArrayList();
		// Parameters come as name, value pairs; an odd-length array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2) {
			pairs.add(new NameValuePair(parameters[i], parameters[i + 1]));
		}
		request.setRequestParameters(pairs);
		client.getPage(request);
		return current(client);
	}

	private static int backOffice(String json) throws Exception {
		WebRequest request = new WebRequest(new URL(JettyServer.BASE + "/sp/saml/nim-requester"), HttpMethod.POST);
		request.setAdditionalHeader("Content-Type", "application/json; charset=UTF-8");
		request.setRequestBody(json);
		// A fresh client with no session; loadWebResponse gives the status without building a
		// page.
		return client().loadWebResponse(request).getStatusCode();
	}

	/** After a logout the application page asks the IdP for a sign-in again. */
	private static void assertSignInAsked(WebClient client) throws Exception {
		client.getPage(JettyServer.BASE + "/sp/app");
		assertEquals("IdP sign-in", current(client).getTitleText());
	}

	private static String text(HtmlPage page, String id) {
		// An id missing from the page makes this throw NullPointerException.
		return page.getElementById(id).asNormalizedText();
	}

	private static String log() throws IOException {
		// Needs the system property sso.log.dir; without it Paths.get throws NullPointerException.
		return new String(Files.readAllBytes(Paths.get(System.getProperty("sso.log.dir"), "sp.log")), StandardCharsets.UTF_8);
	}
}
