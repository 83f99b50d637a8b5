/*
 * Runs the SP's SAML processors on messages built in memory instead of decoded from a binding,
 * against metadata held in a string. The metadata's IdP signing key is written to a temporary
 * folder, which becomes the servlet context base. A local HttpServer plays the partner service
 * that finishes a name ID change. The tests cover relay state checks, recipient checks, session
 * renewal on login, failure redirects, form reading, charset handling of a partner reply, and
 * restarting the manage client after a failed metadata reply.
 */
package com.quavoto.sso.sp.process.saml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.core.SubjectConfirmation;
import com.quavoto.sso.saml.core.SubjectConfirmationData;
import com.quavoto.sso.saml.protocol.LogoutResponse;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.protocol.ManageNameIDResponse;
import com.quavoto.sso.saml.protocol.NewID;
import com.quavoto.sso.saml.protocol.Response;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.saml.util.SAMLUtil;
import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.sp.UserInfo;
import com.quavoto.sso.sp.man.ManageClient;
import com.quavoto.sso.sp.nameid.NameIDBean;
import com.quavoto.sso.sp.process.SAMLSPProcessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.xml.security.Init;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/** The SP's processors on messages built in memory, against metadata for the SP http://localhost/sp. */
public class SPProcessorTest {

	/**
	 * Status code put in every response these tests build.
	 */
	private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

	private static final String POST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

	/**
	 * Issuer of the name ID request, and the ID of the IdP descriptor in the metadata.
	 */
	private static final String IDP = "http://idp.example.com/idp";

	/**
	 * The SP's assertion consumer URL; an assertion whose recipient differs is rejected because
	 * WantRecipientCheck is true.
	 */
	private static final String ACS = "http://localhost/sp/saml/acs";

	/**
	 * SSOFailURL from the metadata; failures redirect here with TOP_CD and DETAIL_CD in the query.
	 */
	private static final String FAIL = "http://localhost/sp/fail.html";

	/**
	 * Non-ASCII text, so a charset lost on the way to the response would change it.
	 */
	private static final String PARTNER_REPLY = "\uc774\ub984 \ubcc0\uacbd \uc644\ub8cc";

	/**
	 * Holds the IdP key file; its root becomes the servlet context base, so the MgmtData path
	 * /keys/idp_public.der resolves inside it.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static KeyPair idpKeys;

	private static HttpServer partner;

	@BeforeClass
	public static void loadMetadata() throws Exception {
		// Initializes the XML security library before any signing or verification.
		Init.init();
		Config.init(SPProcessorTest.class.getResourceAsStream("/sso_config.xml"));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		idpKeys = generator.generateKeyPair();
		// getEncoded gives the public key in DER form, which is written as the file the metadata
		// names.
		FileOutputStream out = new FileOutputStream(new File(folder.newFolder("keys"), "idp_public.der"));
		out.write(idpKeys.getPublic().getEncoded());
		out.close();

		// the partner service of the name ID change: it has finished and answers in Korean; other paths answer 404
		partner = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		partner.createContext("/partner", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = PARTNER_REPLY.getBytes("UTF-8");
				// The partner sends Process_Continue as false and a charset in its content type,
				// as a finished reply does.
				exchange.getResponseHeaders().add("Process_Continue", "false");
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		partner.start();
		// Base URL with the partner's chosen port, used for the partner location and the SOAP
		// ManageNameIDService.
		String base = "http://localhost:" + partner.getAddress().getPort();

		String org = "<md:Organization><md:OrganizationName xml:lang=\"en\">Example</md:OrganizationName>"
				+ "<md:OrganizationDisplayName xml:lang=\"en\">Example</md:OrganizationDisplayName>"
				+ "<md:OrganizationURL xml:lang=\"en\">http://localhost/</md:OrganizationURL></md:Organization>";
		// The IdP part carries the signing key location and the name ID services. The SP part
		// signs its assertion requests, accepts unsigned assertions, and carries its success, fail
		// and partner URLs as attribute extensions.
		String metadata = "<md:EntitiesDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
				+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
				+ " xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\" xmlns:tmts=\"urn:tomatosystem.co.kr:saml2:local-metadata-extension:v1\">"
				+ "<md:EntityDescriptor entityID=\"http://localhost\">"
				+ "<md:IDPSSODescriptor ID=\"" + IDP + "\" protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
				+ "<md:Extensions><tmts:AuthAssertionService Binding=\"" + POST + "\" Location=\"http://idp.example.com/assert\"/></md:Extensions>"
				+ "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:KeyName>PublicKey</ds:KeyName><ds:RetrievalMethod/>"
				+ "<ds:MgmtData>/keys/idp_public.der</ds:MgmtData></ds:KeyInfo>"
				+ "<xenc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"/></md:KeyDescriptor>" + org
				+ "<md:ManageNameIDService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\""
				+ " Location=\"http://idp.example.com/nim\" ResponseLocation=\"http://idp.example.com/nim-response\"/>"
				+ "<md:ManageNameIDService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:SOAP\" Location=\"" + base + "/none\"/>"
				+ "<md:SingleSignOnService Binding=\"" + POST + "\" Location=\"http://idp.example.com/sso\"/>"
				+ "</md:IDPSSODescriptor>"
				+ "<md:SPSSODescriptor ID=\"http://localhost/sp\" AuthnRequestsSigned=\"true\" WantAssertionsSigned=\"false\""
				+ " protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\"><md:Extensions>"
				+ attribute("SSOSuccessURL", "http://localhost/sp/app") + attribute("SSOFailURL", FAIL)
				+ attribute("SLOSuccessURL", "http://localhost/sp/index.html") + attribute("WantRecipientCheck", "true")
				+ attribute("NameIDManageURL", base + "/partner") + "</md:Extensions>" + org
				+ "<md:AssertionConsumerService index=\"0\" Binding=\"" + POST + "\" Location=\"" + ACS + "\"/>"
				+ "</md:SPSSODescriptor></md:EntityDescriptor></md:EntitiesDescriptor>";
		// The context's base is the temporary folder, so relative key paths in the metadata
		// resolve there.
		DescriptorFactory.init(new ByteArrayInputStream(metadata.getBytes("UTF-8")),
				new MockServletContext("file:" + folder.getRoot().getAbsolutePath(), null));
	}

	@AfterClass
	public static void stopPartner() {
		partner.stop(0);
	}

	/**
	 * The value goes into the XML unescaped, so it must not contain '<' or '&'.
	 */
	private static String attribute(String name, String value) {
		return "<saml:Attribute Name=\"" + name + "\"><saml:AttributeValue>" + value + "</saml:AttributeValue></saml:Attribute>";
	}

	private static Status success() {
		StatusCode statusCode = new StatusCode();
		statusCode.setValue(SUCCESS);
		Status status = new Status();
		status.setStatusCode(statusCode);
		return status;
	}

	/** Runs the processor on the message as if it had come with the relay state. */
	private static MockHttpServletResponse run(SAMLSPProcessor processor, MockHttpServletRequest request, SAMLObject message,
			String relayState) throws Exception {
		// Putting a SAMLRequest under this request attribute hands the processor its message
		// without any binding decode.
		SAMLRequest samlRequest = new SAMLRequest();
		samlRequest.setReqSAMLObj(message);
		samlRequest.setReqRelayState(relayState);
		request.setAttribute("com.quavoto.sso.server.samlrequest", samlRequest);
		MockHttpServletResponse response = new MockHttpServletResponse();
		processor.process(request, response);
		return response;
	}

	/** A successful login of alice at the assertion consumer service; her bearer confirmation names recipient. */
	private static MockHttpServletResponse login(MockHttpServletRequest request, String recipient, String relayState) throws Exception {
		// The assertion has no signature, which the metadata allows with WantAssertionsSigned
		// false.
		SubjectConfirmationData confirmationData = new SubjectConfirmationData();
		confirmationData.setRecipient(recipient);
		SubjectConfirmation confirmation = new SubjectConfirmation();
		confirmation.setMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		confirmation.setSubjectConfirmationData(confirmationData);
		NameID nameID = new NameID();
		nameID.setData("alice");
		Subject subject = new Subject();
		subject.setNameID(nameID);
		subject.addSubjectConfirmation(confirmation);
		Assertion assertion = new Assertion();
		assertion.setSubject(subject);
		Response response = new Response();
		response.setStatus(success());
		response.addAssertion(assertion);
		return run(new AuthResProcessor(), request, response, relayState);
	}

	private static MockHttpServletRequest acsRequest() {
		return new MockHttpServletRequest("POST", "/sp/saml/acs");
	}

	@Test
	public void loginFollowsARelayStateOnlyOnThisApplication() throws Exception {
		// A relay state inside this application is followed; one on another host falls back to
		// SSOSuccessURL.
		assertEquals("http://localhost/sp/app?page=2", login(acsRequest(), ACS, "http://localhost/sp/app?page=2").getRedirectedUrl());
		assertEquals("http://localhost/sp/app", login(acsRequest(), ACS, "http://other.example.com/").getRedirectedUrl());
	}

	@Test
	public void logoutFollowsARelayStateOnlyOnThisApplication() throws Exception {
		LogoutResponse logoutResponse = new LogoutResponse();
		logoutResponse.setStatus(success());
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sp/saml/slo-response");
		// With a foreign relay state, logout goes to SLOSuccessURL.
		assertEquals("http://localhost/sp/index.html", run(new SLOResProcessor(), request, logoutResponse, "http://other.example.com/").getRedirectedUrl());
		ManageNameIDResponse nimResponse = new ManageNameIDResponse();
		nimResponse.setStatus(success());
		request = new MockHttpServletRequest("GET", "/sp/saml/nim-response");
		// The name ID response does not redirect at all with that relay state.
		assertNull(run(new NIMResProcessor(), request, nimResponse, "http://other.example.com/").getRedirectedUrl());
	}

	@Test
	public void anAssertionForAnotherRecipientEndsAtTheFailURL() throws Exception {
		String url = login(acsRequest(), "http://other.example.com/sp/saml/acs", null).getRedirectedUrl();
		// The query is form-encoded, so the space in the detail code appears as '+'.
		assertTrue(url, url.startsWith(FAIL + "?TOP_CD=") && url.endsWith("DETAIL_CD=Recipient+Unmatch"));
	}

	@Test
	public void loginRenewsTheSessionAndKeepsItsAttributes() throws Exception {
		MockHttpServletRequest request = acsRequest();
		MockHttpSession before = new MockHttpSession();
		before.setAttribute("cart", "3 items");
		// The old session carries an attribute that must survive the login.
		request.setSession(before);
		login(request, ACS, null);
		HttpSession after = request.getSession(false);
		// The old session is invalidated and replaced by one with a new id, with its attributes
		// copied over and the user info added.
		assertTrue(before.isInvalid());
		assertNotEquals(before.getId(), after.getId());
		assertEquals("3 items", after.getAttribute("cart"));
		assertEquals("alice", ((UserInfo) after.getAttribute("com.quavoto.sso.saml.sp.session.user_info")).getUserId());
	}

	/** The SP signs its assertion requests but has no private key. */
	@Test
	public void anAssertionRequestThatCannotBeSignedEndsAtTheFailURL() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/sp/app");
		// Names the user asking for an assertion; signing fails, because the metadata wants signed
		// requests and no private key is configured.
		request.addHeader("Accept-User", "alice");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new AuthAssertReqProcessor().process(request, response);
		assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().startsWith(FAIL + "?TOP_CD="));
	}

	@Test
	public void aBackOfficeRequestWithoutContentTypeIsReadAsAForm() throws Exception {
		// No content type is set, so the parameters must still be read as a form.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/sp/saml/nim-requester");
		request.addParameter("mod", "upd");
		request.addParameter("nameid", "{\"id\":\"hank\"}");
		request.addParameter("newnameid", "{\"id\":\"hank2\"}");
		new NIMSOAPRequesterProcessor().process(request, new MockHttpServletResponse());
		// The nameid parameter is JSON, and its id field is exposed through the bean under this
		// request attribute.
		assertEquals("hank", ((NameIDBean) request.getAttribute("com.exsignon.sp.nameidBean")).getNameID().get("id"));
	}

	@Test
	public void aFinishedPartnerReplyIsPassedOnInItsCharset() throws Exception {
		Issuer issuer = new Issuer();
		issuer.setData(IDP);
		NameID nameID = new NameID();
		nameID.setData("alice");
		NewID newID = new NewID();
		newID.setData("alice2");
		ManageNameIDRequest manageNameIDRequest = new ManageNameIDRequest();
		manageNameIDRequest.setID("_nim");
		manageNameIDRequest.setIssueInstant(DateTimeUtil.getDateAndTime());
		manageNameIDRequest.setIssuer(issuer);
		manageNameIDRequest.setNameID(nameID);
		manageNameIDRequest.setNewID(newID);
		// Signed with the pair whose public key was written for the metadata, so the IdP signature
		// can be checked.
		manageNameIDRequest.setSignature(new Signature((RSAPublicKey) idpKeys.getPublic(), (RSAPrivateKey) idpKeys.getPrivate()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/sp/saml/nim");
		// Carried as a POST parameter: Base64 of the canonical XML.
		request.addParameter("SAMLRequest", Base64.getEncoder().encodeToString(SAMLUtil.transformC14nWithComments(manageNameIDRequest.marshal())));
		// the mock reads a content type with spring-web, which is not on the classpath; the charset is all that counts here
		MockHttpServletResponse response = new MockHttpServletResponse() {
			public void setContentType(String contentType) {
				// The greedy pattern removes everything up to the last "charset=", so "text/plain;
				// charset=UTF-8" sets UTF-8.
				setCharacterEncoding(contentType.replaceFirst(".*charset=", ""));
			}
		};
		new NIMReqProcessor().process(request, response);
		// The partner's reply must reach the response unchanged in the partner's charset.
		assertEquals(PARTNER_REPLY, response.getContentAsString());
	}

	@Test
	public void theManageClientStartsAgainWhenTheMetadataReplyCannotBeSent() throws Exception {
		// Once the probe is closed, nothing listens on this port, so the manage client cannot
		// connect.
		ServerSocket probe = new ServerSocket(0);
		Config.setEnvConfig("ManageServerPort", new String[] { String.valueOf(probe.getLocalPort()) });
		probe.close();
		// The response fails when its body is written, as if the client had gone away.
		HttpServletResponseWrapper gone = new HttpServletResponseWrapper(new MockHttpServletResponse()) {
			public void setContentType(String contentType) {
			}

			public ServletOutputStream getOutputStream() throws IOException {
				throw new IOException("connection reset by the client");
			}
		};
		try {
			new MetadataResolutionProcessor().process(new MockHttpServletRequest("POST", "/sp/saml/metadata"), gone);
			fail("the reply was sent");
		} catch (HttpException e) {
		}
		// The static client field is private; it is read to see whether a client was started
		// again.
		Field client = ManageClient.class.getDeclaredField("client");
		client.setAccessible(true);
		// The client's state is read before it is stopped, and asserted only after the stop, so a
		// failed assertion still leaves no client running.
		boolean running = ((ManageClient) client.get(null)).isRun();
		// the connector thread must have begun before it can be stopped
		Thread.sleep(1000);
		ManageClient.clientStop();
		assertTrue(running);
	}
}
