/*
 * Maps a SAML binding URI to a new Sender for that binding through a single shared factory
 * instance. Each match logs the chosen class name at debug level and returns a fresh object, so
 * callers never share a sender's state. Matching is exact and case-sensitive on the whole URI.
 */
package com.quavoto.sso.server.send;

import com.quavoto.sso.com.logging.Logger;

public class SenderFactory {

	/**
	 * Created eagerly at class initialisation, and the private constructor keeps this the only
	 * instance.
	 */
	private static final SenderFactory senderFactory = new SenderFactory();

	private SenderFactory() {
	}

	public static SenderFactory getInstance() {
		return senderFactory;
	}

	public Sender getSender(String bindingURI) {

		// Stays null when no branch matches.
		Sender sender = null;

		// Calling equals on the constant makes a null bindingURI fall through every branch instead
		// of throwing.
		if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect".equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(HttpRedirectSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpRedirectSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(URLEncodingDeflateSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new URLEncodingDeflateSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(URLEncodingDeflateSimpleSignSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new URLEncodingDeflateSimpleSignSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST".equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(HttpPostSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpPostSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(HttpPostSimpleSignSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpPostSimpleSignSender();

		} else if ("urn:tomatosystem.co.kr:names:tc:SAML:2.0:bindings:HTTP-POST-Google"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(HttpGooglePostSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpGooglePostSender();

		}  else if ("urn:tomatosystem.co.kr:names:tc:SAML:2.0:bindings:HTTP-Response-Body"
				.equals(bindingURI)) {

			// This non-OASIS binding selects MessageSender, which writes the raw XML as the
			// response body.
			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(MessageSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new MessageSender();
		}

		else if ("urn:oasis:names:tc:SAML:2.0:bindings:SOAP".equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			buffer.append(SAMLSOAPSender.class.getName());

			Logger.debugProc(buffer.toString());

			sender = new SAMLSOAPSender();
		}

		// Returns null for an unknown or null URI, so callers must check the result before use.
		return sender;
	}
}
