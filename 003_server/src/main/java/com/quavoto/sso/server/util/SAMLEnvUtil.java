package com.quavoto.sso.server.util;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletResponse;

/**
 * HTTP settings the SAML bindings ask for, and message IDs.
 */
public class SAMLEnvUtil {

	/** SOAPAction value of the SAML SOAP binding; SAMLProcessor recognises it. */
	public static final String SOAP_ACTION = "http://www.oasis-open.org/committees/security";

	private static final String SOAP_CONTENT_TYPE = "text/xml; charset=UTF-8";

	/**
	 * A single generator is shared by every call to createID.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * An xs:ID for a message: an underscore, so it never starts with a digit, and 160 random bits
	 * in hex.
	 */
	public static String createID() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		StringBuffer id = new StringBuffer("_");
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing 0x100 forces three hex digits, and dropping the first keeps two with any
			// leading zero: byte 0x0a gives "10a", then "0a". The ID is therefore always 41
			// characters long.
			id.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		}
		return id.toString();
	}

	/** The browser may not cache a page that carries a request. */
	public static void setRequesterNocache(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store");
		response.setHeader("Pragma", "no-cache");
	}

	/** The browser may not cache a page that carries a response. */
	public static void setResponderNocache(HttpServletResponse response) {
		setRequesterNocache(response);
	}

	public static void setSOAPResponseHeader(HttpServletResponse response) {
		response.setContentType(SOAP_CONTENT_TYPE);
		setResponderNocache(response);
	}

	public static void setSOAPRequestHeader(HttpURLConnection conn) {
		conn.setRequestProperty("Content-Type", SOAP_CONTENT_TYPE);
		conn.setRequestProperty("SOAPAction", SOAP_ACTION);
	}
}
