package com.quavoto.sso.server.send;

import com.quavoto.sso.com.logging.Logger;

/**
 * Maps a SAML binding URI to a new Sender instance; the single shared factory holds no per-call
 * state.
 */
public class SenderFactory {

	private static final SenderFactory senderFactory = new SenderFactory();

	private SenderFactory() {
	}

	public static SenderFactory getInstance() {
		return senderFactory;
	}

	/**
	 * Cached Class objects, filled on first lookup; they are only used to log the sender's class
	 * name.
	 */
	static Class httpRedirectSenderClass;
	static Class urlEncodingDeflateSenderClass;
	static Class urlEncodingDeflateSimpleSignSenderClass;
	static Class httpPostSenderClass;
	static Class httpPostSimpleSignSenderClass;
	static Class httpGooglePostSenderClass;
	static Class messageSenderClass;
	static Class samlSoapSenderClass;

	/**
	 * Each call returns a fresh sender, so instances are never shared between requests.
	 */
	public Sender getSender(String bindingURI) {

		Sender sender = null;

		if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect".equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			// The lazy cache is not synchronized; two threads may both resolve the class, which
			// only repeats the same lookup.
			Class senderClass = httpRedirectSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.HttpRedirectSender");
				} catch (ClassNotFoundException e) {
					// A missing sender class is turned into an Error, so it propagates past
					// callers that catch only exceptions.
					throw new NoClassDefFoundError(e.getMessage());
				}
				httpRedirectSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpRedirectSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = urlEncodingDeflateSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.URLEncodingDeflateSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				urlEncodingDeflateSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new URLEncodingDeflateSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = urlEncodingDeflateSimpleSignSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.URLEncodingDeflateSimpleSignSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				urlEncodingDeflateSimpleSignSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new URLEncodingDeflateSimpleSignSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST".equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = httpPostSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.HttpPostSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				httpPostSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpPostSender();

		} else if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = httpPostSimpleSignSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.HttpPostSimpleSignSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				httpPostSimpleSignSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpPostSimpleSignSender();

		} else if ("urn:tomatosystem.co.kr:names:tc:SAML:2.0:bindings:HTTP-POST-Google"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = httpGooglePostSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.HttpGooglePostSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				httpGooglePostSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new HttpGooglePostSender();

		}  else if ("urn:tomatosystem.co.kr:names:tc:SAML:2.0:bindings:HTTP-Response-Body"
				.equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = messageSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.MessageSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				messageSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new MessageSender();
		}

		else if ("urn:oasis:names:tc:SAML:2.0:bindings:SOAP".equals(bindingURI)) {

			StringBuffer buffer = new StringBuffer();
			buffer.append("Message Sender : ");

			Class senderClass = samlSoapSenderClass;
			if (senderClass == null) {
				try {
					senderClass = Class
							.forName("com.quavoto.sso.server.send.SAMLSOAPSender");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				samlSoapSenderClass = senderClass;
			}
			buffer.append(senderClass.getName());

			Logger.debugProc(buffer.toString());

			sender = new SAMLSOAPSender();
		}

		// Returns null for an unknown or null binding URI, so callers must check before use.
		return sender;
	}
}
