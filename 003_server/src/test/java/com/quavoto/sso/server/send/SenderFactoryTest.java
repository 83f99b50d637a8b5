/*
 * Drives each outgoing SAML binding from SenderFactory and feeds its output back into a
 * SAMLProcessor subclass, comparing messages by their canonical XML. Browser bindings become a
 * mock GET built from the redirect location, or a mock POST built from the hidden fields of the
 * returned HTML form. Back-channel bindings are sent to a local HttpServer, whose handler decodes
 * the request the same way and replies with a fixed LogoutResponse. The key pairs are made once
 * for the class. The processor captured on the server thread reaches the test thread through an
 * AtomicReference.
 */
package com.quavoto.sso.server.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavoto.sso.saml.Initializer;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.protocol.LogoutRequest;
import com.quavoto.sso.saml.protocol.LogoutResponse;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.StatusResponseType;
import com.quavoto.sso.saml.util.SAMLUtil;
import com.quavoto.sso.server.process.SAMLProcessor;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.util.SimpleSignVerifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each binding's output, as a browser or a peer would pass it on, is read back by SAMLProcessor.
 */
public class SenderFactoryTest {

	/**
	 * Prefix of the standard binding URIs; each test appends a name such as HTTP-Redirect or SOAP.
	 */
	private static final String BINDINGS = "urn:oasis:names:tc:SAML:2.0:bindings:";

	/**
	 * Prefix of the bindings outside the standard namespace, used here for HTTP-POST-Google and
	 * HTTP-Response-Body.
	 */
	private static final String LOCAL_BINDINGS = "urn:tomatosystem.co.kr:names:tc:SAML:2.0:bindings:";

	/**
	 * Signature algorithm URI handed to every send that also passes a private key.
	 */
	private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	/**
	 * Destination of browser sends: a redirect location must start with it plus '?', and the
	 * form's action must equal it.
	 */
	private static final String DEST = "http://idp.example.com/slo";

	/** Beyond Latin-1, as the servlet stream's print cannot write it. */
	private static final String RELAY_STATE = "state 1/2 \u2192 \u72b6\u614b";

	/**
	 * Signs every signed send; its public key must verify the SimpleSign signatures.
	 */
	private static KeyPair keys;

	/**
	 * A second pair whose public key must fail to verify those same signatures.
	 */
	private static KeyPair otherKeys;

	/** Keeps what SAMLProcessor decoded. */
	private static class Capture extends SAMLProcessor {
		/**
		 * Set on the thread that called process, and read there after process returns.
		 */
		SAMLRequest received;

		/**
		 * Called by process once the message is decoded; keeping the SAMLRequest lets the test
		 * inspect it.
		 */
		protected void samlProcess() {
			received = getSAMLRequest();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Run once for the class, before any message is built or parsed.
		Initializer.init(new MockServletContext());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Both pairs are 2048-bit RSA from the same generator, so the two keys differ.
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		otherKeys = generator.generateKeyPair();
	}

	/**
	 * All fields are fixed, so two calls give the same canonical text, which the comparisons below
	 * rely on.
	 */
	private static LogoutRequest logoutRequest() {
		LogoutRequest request = new LogoutRequest();
		request.setID("_request1");
		request.setVersion("2.0");
		request.setIssueInstant("2024-01-01T00:00:00Z");
		request.setDestination(DEST);
		request.setReason("urn:oasis:names:tc:SAML:2.0:logout:user");
		Issuer issuer = new Issuer();
		issuer.setData("http://sp.example.com/sp");
		request.setIssuer(issuer);
		return request;
	}

	/**
	 * Fixed like the request, with InResponseTo set to the request's ID and a Success status.
	 */
	private static LogoutResponse logoutResponse() {
		LogoutResponse response = new LogoutResponse();
		response.setID("_response1");
		response.setInResponseTo("_request1");
		response.setVersion("2.0");
		response.setIssueInstant("2024-01-01T00:00:01Z");
		Issuer issuer = new Issuer();
		issuer.setData("http://idp.example.com/idp");
		response.setIssuer(issuer);
		StatusCode code = new StatusCode();
		code.setValue("urn:oasis:names:tc:SAML:2.0:status:Success");
		Status status = new Status();
		status.setStatusCode(code);
		response.setStatus(status);
		return response;
	}

	/**
	 * Messages are compared by this canonical form with comments, decoded as UTF-8 text.
	 */
	private static String c14n(SAMLObject samlObject) throws Exception {
		return new String(SAMLUtil.transformC14nWithComments(samlObject.marshal()), "UTF-8");
	}

	/**
	 * Each call uses a fresh Capture and a throwaway response; only the decoded request in
	 * received is kept.
	 */
	private static Capture receive(MockHttpServletRequest request) throws Exception {
		Capture processor = new Capture();
		processor.process(request, new MockHttpServletResponse());
		return processor;
	}

	/** Decodes a query string or form body once, as the servlet container does. */
	private static void addParameters(MockHttpServletRequest request, String encoded) throws Exception {
		// Each pair must contain '=', or substring(0, -1) throws. For example, "a=1&b=x%2By+z"
		// adds a as "1" and b as "x+y z".
		String[] pairs = encoded.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			request.addParameter(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
					URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
	}

	/** The hidden fields of the auto-submit form, read as the UTF-8 it declares, as the browser posts them. */
	private static MockHttpServletRequest formRequest(MockHttpServletResponse response) throws Exception {
		// Parsed as XML, so the template's output must be well-formed; a parse error fails the
		// test.
		String html = new String(response.getContentAsByteArray(), "UTF-8");
		Document form = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(html)));
		assertEquals(DEST, ((Element) form.getElementsByTagName("form").item(0)).getAttribute("action"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/slo");
		NodeList inputs = form.getElementsByTagName("input");
		for (int i = 0; i < inputs.getLength(); i++) {
			Element input = (Element) inputs.item(i);
			// Only hidden inputs become parameters, so a visible submit control adds nothing.
			if ("hidden".equals(input.getAttribute("type"))) {
				request.addParameter(input.getAttribute("name"), input.getAttribute("value"));
			}
		}
		return request;
	}

	/** Sends through the browser (redirect or form) and checks what the processor decoded. */
	private static SAMLRequest sendThroughBrowser(String binding, SAMLObject message) throws Exception {
		// A redirect binding leaves a redirect URL on the response; a form binding leaves it null
		// and writes the HTML body, which chooses the branch below.
		MockHttpServletResponse response = new MockHttpServletResponse();
		SenderFactory.getInstance().getSender(binding).messageSend(message, RELAY_STATE, response, DEST, RSA_SHA256,
				keys.getPrivate());
		MockHttpServletRequest request;
		String location = response.getRedirectedUrl();
		if (location != null) {
			assertTrue(location, location.startsWith(DEST + "?"));
			request = new MockHttpServletRequest("GET", "/slo");
			// The substring skips DEST and its '?', leaving only the query for addParameters to
			// decode.
			addParameters(request, location.substring(DEST.length() + 1));
			// inflated as the binding specifies: raw DEFLATE (RFC 1951), no zlib header
			byte[] deflated = Base64.getMimeDecoder().decode(
					request.getParameter(message instanceof StatusResponseType ? "SAMLResponse" : "SAMLRequest"));
			// The inflated payload must equal the canonical text exactly, byte for byte, once
			// decoded as UTF-8.
			assertEquals(c14n(message), new String(
					new InflaterInputStream(new ByteArrayInputStream(deflated), new Inflater(true)).readAllBytes(), "UTF-8"));
		} else {
			request = formRequest(response);
		}
		// The same request, built the way a browser would send it, is decoded by the processor.
		SAMLRequest received = receive(request).received;
		// SAMLProcessor names a redirect by its SAMLEncoding, DEFLATE for HTTP-Redirect
		assertEquals(binding.equals(BINDINGS + "HTTP-Redirect") ? BINDINGS + "URL-Encoding:DEFLATE" : binding,
				received.getBindingURI());
		// The relay state holds characters beyond Latin-1, so this fails if any step along the way
		// is not UTF-8.
		assertEquals(RELAY_STATE, received.getReqRelayState());
		// The processor must rebuild a message equal in canonical form to the one that was sent.
		assertEquals(c14n(message), c14n(received.getReqSAMLObj()));
		return received;
	}

	@Test
	public void browserBindingsDeliverTheMessage() throws Exception {
		// Two requests go through the redirect branch and a response goes through the form branch,
		// so both parameter names are used.
		sendThroughBrowser(BINDINGS + "HTTP-Redirect", logoutRequest());
		sendThroughBrowser(BINDINGS + "URL-Encoding:DEFLATE", logoutRequest());
		sendThroughBrowser(BINDINGS + "HTTP-POST", logoutResponse());
	}

	/** A second send on the same sender deflates again. */
	@Test
	public void oneSenderDeflatesAgain() throws Exception {
		// Fails only by an exception: null relay state, algorithm and key are passed, and nothing
		// is asserted.
		Sender sender = SenderFactory.getInstance().getSender(BINDINGS + "URL-Encoding:DEFLATE");
		sender.messageSend(logoutRequest(), null, new MockHttpServletResponse(), DEST, null, null);
		sender.messageSend(logoutRequest(), null, new MockHttpServletResponse(), DEST, null, null);
	}

	/** The POST form template, served by a stream that returns one byte a read, is read whole. */
	@Test
	public void postTemplateIsReadWhole() throws Exception {
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String template = "com/quavoto/sso/server/send/post_html_template.xml";
		// Expected text, read in one piece through the unwrapped loader and decoded with the
		// platform charset.
		String whole = new String(loader.getResourceAsStream(template).readAllBytes());
		Field body = HttpPostHTML.class.getDeclaredField("HTMLBODY");
		body.setAccessible(true);
		// Clearing the static cache makes the constructor below load the template again.
		body.set(null, null);
		// Until the finally block, resources come through a stream whose bulk read returns at most
		// one byte per call, so a loader that stops after one read gets a single byte.
		Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 1));
					}
				};
			}
		});
		try {
			new HttpPostHTML();
			// The template must still arrive whole despite the one-byte reads.
			assertEquals(whole, body.get(null));
		} finally {
			// Restores the loader and clears the cache again, so later uses load the template
			// normally.
			Thread.currentThread().setContextClassLoader(loader);
			body.set(null, null);
		}
	}

	@Test
	public void simpleSignaturesVerifyWithTheSendersKeyOnly() throws Exception {
		// The redirect and POST forms of SimpleSign both pass through sendThroughBrowser before
		// the signature is checked.
		String[] bindings = { BINDINGS + "URL-Encoding:DEFLATE-SimpleSign", BINDINGS + "HTTP-POST-SimpleSign" };
		for (int i = 0; i < bindings.length; i++) {
			// Verified with the signer's public key it must hold; with the other pair's key it
			// must fail.
			SimpleSignVerifier verifier = new SimpleSignVerifier(sendThroughBrowser(bindings[i], logoutRequest()));
			assertTrue(bindings[i], verifier.verify(keys.getPublic()));
			assertFalse(bindings[i], verifier.verify(otherKeys.getPublic()));
		}
	}

	@Test
	public void googlePostFormCarriesTheMessageXmlItself() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// No algorithm or key is given, so nothing is signed here.
		SenderFactory.getInstance().getSender(LOCAL_BINDINGS + "HTTP-POST-Google").messageSend(logoutResponse(),
				RELAY_STATE, response, DEST, null, null);
		MockHttpServletRequest request = formRequest(response);
		assertEquals(RELAY_STATE, request.getParameter("RelayState"));
		// The field holds the message XML itself, so it is parsed directly with no Base64 step.
		SAMLObject received = new SAMLObjectFactory().getSAMLObject(request.getParameter("SAMLResponse"));
		assertEquals(c14n(logoutResponse()), c14n(received));
	}

	/**
	 * The peer decodes the request with SAMLProcessor and answers with a LogoutResponse: in a SOAP
	 * envelope to a SOAP request, as the plain HTTP-Response-Body otherwise.
	 */
	private static void answer(HttpExchange exchange, AtomicReference peer) throws Exception {
		// The exchange body becomes the content of a mock POST, so SAMLProcessor reads it as if a
		// servlet container had received it.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/peer");
		byte[] body = exchange.getRequestBody().readAllBytes();
		request.setContent(body);
		// A SOAPAction header marks a SOAP call, whose body stays raw content; without it the body
		// is a form, decoded into parameters.
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (soapAction != null) {
			request.addHeader("SOAPAction", soapAction);
		} else {
			addParameters(request, new String(body, "UTF-8"));
		}
		peer.set(receive(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The reply binding mirrors the request: SOAP to SOAP, HTTP-Response-Body to the POST.
		String binding = soapAction != null ? BINDINGS + "SOAP" : LOCAL_BINDINGS + "HTTP-Response-Body";
		SenderFactory.getInstance().getSender(binding).messageSend(logoutResponse(), null, response, null, null, null);
		byte[] reply = response.getContentAsByteArray();
		// The content type and exact length are copied from the mock reply, so the sender parses
		// the answer as it was written.
		exchange.getResponseHeaders().set("Content-Type", response.getContentType());
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
	}

	@Test
	public void backChannelBindingsDeliverTheMessageAndReturnTheAnswer() throws Exception {
		// Written on the server's handler thread, then read by the test once messageSend has
		// returned.
		final AtomicReference peer = new AtomicReference();
		// Port 0 lets the system pick a free port; the test reads it back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/peer", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange, peer);
				} catch (Exception e) {
					// handle may only throw IOException, so other failures are wrapped; the
					// exchange is closed either way.
					throw new IOException(e);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/peer";
			String[] bindings = { BINDINGS + "SOAP", BINDINGS + "HTTP-POST-SimpleSign" };
			for (int i = 0; i < bindings.length; i++) {
				// This overload takes a URL instead of a servlet response and returns the peer's
				// answer.
				SAMLObject answer = SenderFactory.getInstance().getSender(bindings[i]).messageSend(logoutRequest(),
						RELAY_STATE, url, RSA_SHA256, keys.getPrivate());
				assertEquals(c14n(logoutResponse()), c14n(answer));
				Capture received = (Capture) peer.get();
				// The peer must report the binding the request was sent with.
				assertEquals(bindings[i], received.received.getBindingURI());
				assertEquals(c14n(logoutRequest()), c14n(received.received.getReqSAMLObj()));
			}
			// After the loop, the peer holds the capture from the last send, HTTP-POST-SimpleSign.
			Capture post = (Capture) peer.get();
			// The form body must carry SAMLRequest once; a repeated parameter would give two
			// values.
			assertEquals(1, post.getRequest().getParameterValues("SAMLRequest").length);
			assertTrue(new SimpleSignVerifier(post.received).verify(keys.getPublic()));
		} finally {
			// A zero delay stops the server at once, even when an assertion has failed.
			server.stop(0);
		}
	}
}
