/*
 * POST-SimpleSign binding: sends the base64 SAML message together with SigAlg and a base64
 * Signature. SimpleSigner computes the signature from the canonical XML bytes using the given
 * algorithm URI and private key. The browser path adds the fields to the form in the order SAML,
 * RelayState, SigAlg, Signature. The back-channel body uses the order SAML, Signature, SigAlg,
 * RelayState, posts it and parses the reply.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.server.util.SimpleSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;

import javax.servlet.http.HttpServletResponse;

public class HttpPostSimpleSignSender extends AbstractSender
{
	public void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey,
			boolean isResponse) throws IOException, HttpException
	{
		HttpPostHTML httpPostHtml = new HttpPostHTML();

		httpPostHtml.setActionURL(destinationURL);
		httpPostHtml.addHiddenParam(isResponse ? "SAMLResponse"
				: "SAMLRequest", base64Encode(samlXml));

		if (relayState != null)
		{
			httpPostHtml.addHiddenParam("RelayState", relayState);
		}

		// SigAlg is added as given; a null algorithm URI passes through to both the form and the
		// signer.
		httpPostHtml.addHiddenParam("SigAlg", signatureMethodURI);
		try
		{
			SimpleSigner simpleSigner = new SimpleSigner();

			// Signing happens before anything is written, so a key or algorithm failure throws
			// HttpException while the servlet response is still untouched.
			byte[] signValue =
					simpleSigner.sign(signatureMethodURI, samlXml, privateKey);
			httpPostHtml.addHiddenParam("Signature", base64Encode(signValue));

		} catch (InvalidKeyException e)
		{
			Logger.errorProc(e);
			throw new HttpException(e);
		} catch (NoSuchAlgorithmException e)
		{
			Logger.errorProc(e);
			throw new HttpException(e);
		} catch (SignatureException e)
		{
			Logger.errorProc(e);
			throw new HttpException(e);
		}

		// The form is written only after the Signature field has been added, so every page that is
		// sent carries a signature.
		httpPostHtml.write(response.getOutputStream());

		if (Logger.isProcDebug())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			httpPostHtml.write(out);
			Logger.debugProc(
					new StringBuffer("Send Message : \n").append(
							new String(out.toByteArray())).toString());
		}
	}

	public SAMLObject send(byte[] samlXml, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey, boolean isResponse)
			throws HttpException, IOException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			String samlString = base64Encode(samlXml);
			setEncodedParameter(sb, getSAMLParamName(isResponse), samlString);

			SimpleSigner simpleSigner = new SimpleSigner();
			// The same canonical bytes are signed here as in the browser path, before the
			// URL-encoded body is sent.
			byte[] signValue =
					simpleSigner.sign(signatureMethodURI, samlXml, privateKey);
			setEncodedParameter(sb, "Signature", base64Encode(signValue));
			setEncodedParameter(sb, "SigAlg", signatureMethodURI);
			setRelayStateParam(sb, relayState);

			HttpURLConnection conn = getURLConnection(destinationURL, true);


			writeURLConnection(conn, sb.toString());
			return readURLConnectionBySAMLObj(conn);
		} catch (Exception e)
		{
			// Signing errors, transport errors and parse errors all reach the caller as
			// HttpException.
			Logger.errorProc(e);
			throw new HttpException(e);
		}
	}
}
