/*
 * Carries SAML messages inside a SOAP Envelope whose Body holds the SAMLObject. Each messageSend
 * wraps and marshals the object, logs the bytes, then hands them to the matching send. One pair
 * writes the envelope into a servlet response after setting SOAP response headers. The other pair
 * posts it to destinationURL with SOAP request headers and returns the SAMLObject taken from the
 * reply's Body. Marshalling failures become ProtocolException with a Requester/RequestDenied
 * status aimed at destinationURL, while I/O failures become HttpException.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import javax.xml.transform.TransformerException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.soap.Body;
import com.quavoto.sso.saml.soap.Envelope;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.Target;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PrivateKey;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class SAMLSOAPSender extends AbstractSender {

	/**
	 * Builds a new Envelope for each message, so nothing is shared between calls.
	 */
	private Envelope wrapSOAP(SAMLObject samlObject) {
		Envelope soapEnvelope = new Envelope();

		Body soapBody = new Body();
		soapBody.setSAMLObject(samlObject);

		soapEnvelope.setBody(soapBody);
		return soapEnvelope;
	}

	public void messageSend(SAMLObject samlObject, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey)
			throws ProtocolException, HttpException {

		try {

			Envelope soapEnvelope = wrapSOAP(samlObject);

			byte[] samlBody = marshalSAMLObject(soapEnvelope);

			printSendLog(samlBody);

			// SOAP response headers must be set before send writes the body, because the servlet
			// response cannot take headers once output is committed.
			SAMLEnvUtil.setSOAPResponseHeader(response);

			send(samlBody, relayState, response, destinationURL,
					signatureMethodURI, privateKey, true);

			return;

		} catch (SAMLParseException e) {

			// A parse failure while marshalling is reported to the peer as a requester-side denial
			// that carries the parser's message.
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
					e.getMessage()), new Target(destinationURL), e);

		} catch (TransformerException e) {

			Logger.errorProc(e);
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
					e.getMessage()), new Target(destinationURL), e);

		} catch (IOException e) {
			Logger.errorProc(e);
			// Write failures on the response stream are treated as transport errors rather than as
			// a SAML status.
			throw new HttpException(e);
		}

	}

	public void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey, boolean isResponse)
			throws IOException, HttpException {
		ServletOutputStream resOut = response.getOutputStream();
		resOut.write(samlXml);

		printSendLog(samlXml);

	}

	/**
	 * Round-trip form: the same wrapping and marshalling happens, then the reply envelope's
	 * SAMLObject is returned to the caller.
	 */
	public SAMLObject messageSend(SAMLObject samlObject, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey) throws ProtocolException, HttpException {

		try {

			Envelope soapEnvelope = wrapSOAP(samlObject);

			byte[] samlBody = marshalSAMLObject(soapEnvelope);

			printSendLog(samlBody);

			return send(samlBody, relayState, destinationURL,
					signatureMethodURI, privateKey, false);

		} catch (SAMLParseException e) {

			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
					e.getMessage()), new Target(destinationURL), e);

		} catch (TransformerException e) {

			Logger.errorProc(e);
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
					e.getMessage()), new Target(destinationURL), e);

		} catch (IOException e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		}

	}

	public SAMLObject send(byte[] samlXml, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey, boolean isResponse) throws HttpException,
			IOException {

		try {

			HttpURLConnection conn = getURLConnection(destinationURL, true);

			// Request headers go on the connection before the body is written, since
			// HttpURLConnection rejects request properties once it is connected.
			SAMLEnvUtil.setSOAPRequestHeader(conn);

			writeURLConnection(conn, samlXml);

			// The reply must parse to an Envelope. Any other type throws ClassCastException, and a
			// reply with no Body throws NullPointerException. Both end up as HttpException in the
			// catch below.
			Envelope soapEnvelope = (Envelope) readURLConnectionBySAMLObj(conn);

			Body soapBody = soapEnvelope.getBody();

			return soapBody.getSAMLObject();

		} catch (Exception e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		}

	}

}
