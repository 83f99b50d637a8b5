/*
 * Redirect binding: the canonical SAML bytes are deflated, base64-encoded and URL-encoded into a
 * query string that is appended to the destination URL. The browser path answers with a 302 status
 * through Mover.redirect. The back-channel path issues a GET to the built URL and parses the
 * peer's reply as SAML. Both paths build the query string through createQueryString.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.util.Mover;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PrivateKey;

import javax.servlet.http.HttpServletResponse;

public class HttpRedirectSender extends AbstractSender
{
	public void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey,
			boolean isResponse) throws IOException, HttpException
	{
		// The 302 status is set explicitly before Mover.redirect is called.
		response.setStatus(HttpServletResponse.SC_FOUND);
		StringBuffer redirectURL = new StringBuffer(destinationURL);
		if (redirectURL.indexOf("?") == -1)
		{
			redirectURL.append("?");
		} else if (!destinationURL.endsWith("&"))
		{
			redirectURL.append("&");
		}
		redirectURL.append(createQueryString(samlXml, signatureMethodURI,
				privateKey, relayState, isResponse));
		Mover.redirect(response, redirectURL.toString());
	}

	public SAMLObject send(byte[] samlXml, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey, boolean isResponse)
			throws HttpException, IOException
	{
		// Uses the same separator rule as the browser path, so both paths build the same URL for
		// the same input.
		StringBuffer urlString = new StringBuffer(destinationURL);
		if (urlString.indexOf("?") == -1)
		{
			urlString.append("?");
		} else if (!destinationURL.endsWith("&"))
		{
			urlString.append("&");
		}

		urlString.append(createQueryString(samlXml, signatureMethodURI,
				privateKey, relayState, isResponse));
		try
		{
			// A GET with no body; the request goes out when readURLConnectionBySAMLObj opens the
			// input stream.
			HttpURLConnection conn = getURLConnection(urlString.toString(), false);
			return readURLConnectionBySAMLObj(conn);
		} catch (Exception e)
		{
			Logger.errorProc(e);
			throw new HttpException(e);
		}
	}

	/**
	 * Builds the parameters in this order: SAMLEncoding, then the deflated, base64 SAML message,
	 * then RelayState if it is non-empty.
	 */
	protected String createQueryString(byte[] samlXml,
			String signatureMethodURI, PrivateKey privateKey,
			String relayState, boolean isResponse) throws HttpException
	{
		// The buffer starts empty, so SAMLEncoding gets no leading '&' and each later parameter
		// gets exactly one.
		StringBuffer queryString = new StringBuffer();
		// Deflating must come before base64, because the receiver reverses the steps in the
		// opposite order.
		String samlString = base64Encode(deflate(samlXml));
		setEncodedParameter(queryString, "SAMLEncoding",
				"urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE");
		setEncodedParameter(queryString, isResponse ? "SAMLResponse"
				: "SAMLRequest", samlString);

		setRelayStateParam(queryString, relayState);

		return queryString.toString();
	}

}
