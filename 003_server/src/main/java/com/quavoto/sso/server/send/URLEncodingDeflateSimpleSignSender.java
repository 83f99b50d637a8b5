/*
 * Builds the query string for the DEFLATE-SimpleSign URL-encoding binding. The XML is deflated and
 * base64-encoded as the message parameter. A signature made with privateKey under
 * signatureMethodURI is added as a base64 Signature parameter, and RelayState comes last.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.util.SimpleSigner;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;

public class URLEncodingDeflateSimpleSignSender extends HttpRedirectSender {

	protected String createQueryString(byte[] samlXml,
			String signatureMethodURI, PrivateKey privateKey,
			String relayState, boolean isResponse) throws HttpException {

		StringBuffer queryString = new StringBuffer();

		byte[] deflatedData = deflate(samlXml);
		String samlString = base64Encode(deflatedData);

		setEncodedParameter(queryString, "SAMLEncoding",
				"urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign");

		setEncodedParameter(queryString,
				isResponse ? "SAMLResponse" : "SAMLRequest", samlString);

		// setEncodedParameter URL-encodes the algorithm URI once; the order
		// SAMLEncoding, message, SigAlg, Signature, RelayState fixes the query layout the receiver
		// parses.
		setEncodedParameter(queryString, "SigAlg",
				signatureMethodURI);

		String signValueString = null;
		try {

			SimpleSigner simpleSigner = new SimpleSigner();

			// The signature covers only the raw, undeflated samlXml, so SAMLEncoding, SigAlg and
			// RelayState are outside what is signed.
			byte[] signValue = simpleSigner.sign(signatureMethodURI, samlXml,
					privateKey);

			signValueString = base64Encode(signValue);

		} catch (InvalidKeyException e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		} catch (NoSuchAlgorithmException e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		} catch (SignatureException e) {
			Logger.errorProc(e);
			throw new HttpException(e);
		}

		setEncodedParameter(queryString, "Signature",
				signValueString);

		setRelayStateParam(queryString, relayState);

		return queryString.toString();
	}

}
