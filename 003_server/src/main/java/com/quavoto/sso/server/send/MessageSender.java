/*
 * Delivers an already-marshalled SAML message by one of two paths. The response-writing send puts
 * the bytes unchanged into a servlet response as application/saml+xml. The connection-based send
 * base64-encodes them into one form parameter, posts that parameter to the destination and parses
 * the reply into a SAMLObject.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PrivateKey;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class MessageSender extends AbstractSender {

	public void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey, boolean isResponse)
			throws IOException, HttpException {

		// The content type is set before the stream is written because headers cannot change once
		// the response is committed.
		response.setContentType("application/saml+xml");
		ServletOutputStream resOut = response.getOutputStream();
		resOut.write(samlXml);
		printSendLog(samlXml);
	}

	public SAMLObject send(byte[] samlXml, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey, boolean isResponse) throws HttpException,
			IOException {

		try {
			StringBuffer sb = new StringBuffer();
			String samlString = base64Encode(samlXml);
			setEncodedParameter(sb, getSAMLParamName(isResponse), samlString);

			HttpURLConnection conn = getURLConnection(destinationURL, true);

			String content = sb.toString();
			// A leading separator left in the buffer is dropped so the posted body starts with the
			// parameter name, e.g. "?SAMLResponse=..." becomes "SAMLResponse=...".
			if (content != null
					&& (content.startsWith("?") || content.startsWith("&"))) {
				content = content.substring(1);
			}

			writeURLConnection(conn, content);

			return readURLConnectionBySAMLObj(conn);

		} catch (Exception e) {

			// Every failure is logged and wrapped in a new HttpException, including an
			// HttpException thrown by the helpers.
			Logger.errorProc(e);

			throw new HttpException(e);
		}

	}

}
