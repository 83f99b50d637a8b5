/*
 * Builds the query string for the DEFLATE URL-encoding binding and inherits all other behaviour
 * from HttpRedirectSender. The XML is deflated, then base64-encoded. Parameters appear in the
 * order SAMLEncoding, SAMLRequest or SAMLResponse, then RelayState.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;

import java.security.PrivateKey;

public class URLEncodingDeflateSender extends HttpRedirectSender {

	protected String createQueryString(byte[] samlXml,
			String signatureMethodURI, PrivateKey privateKey,
			String relayState, boolean isResponse) throws HttpException {

		StringBuffer queryString = new StringBuffer();

		byte[] deflatedData = deflate(samlXml);
		String samlString = base64Encode(deflatedData);

		setEncodedParameter(queryString, "SAMLEncoding",
				"urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE");

		setEncodedParameter(queryString,
				isResponse ? "SAMLResponse" : "SAMLRequest", samlString);

		setRelayStateParam(queryString, relayState);

		return queryString.toString();
	}

}
