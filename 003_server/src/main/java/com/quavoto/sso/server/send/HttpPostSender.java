/*
 * Standard POST binding: the canonical SAML bytes are base64-encoded without deflating, and sent
 * in the SAMLRequest or SAMLResponse field. The browser path renders an auto-submitting HTML form
 * into the servlet response. The back-channel path posts the same fields as a URL-encoded body and
 * parses the peer's reply as SAML.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PrivateKey;

import javax.servlet.http.HttpServletResponse;

public class HttpPostSender extends AbstractSender
{

	public void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey,
			boolean isResponse) throws IOException, HttpException
	{
		HttpPostHTML httpPostHtml = new HttpPostHTML();

		httpPostHtml.setActionURL(destinationURL);
		// The base64 text is then escaped by HttpPostHTML as an attribute value.
		httpPostHtml.addHiddenParam(isResponse ? "SAMLResponse"
				: "SAMLRequest", base64Encode(samlXml));

		// Only null is skipped here, so an empty RelayState still produces an empty hidden field.
		if (relayState != null)
		{
			httpPostHtml.addHiddenParam("RelayState", relayState);
		}

		httpPostHtml.write(response.getOutputStream());
		
		// A second render, into memory, used only for the debug log.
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
			// base64 output can contain '+', '/' and '=', which setEncodedParameter URL-encodes
			// for the form body.
			String samlString = base64Encode(samlXml);
			setEncodedParameter(sb, getSAMLParamName(isResponse), samlString);
			setRelayStateParam(sb, relayState);

			HttpURLConnection conn = getURLConnection(destinationURL, true);
			writeURLConnection(conn, sb.toString());
			return readURLConnectionBySAMLObj(conn);
		} catch (Exception e)
		{
			Logger.errorProc(e);
			throw new HttpException(e);
		}
	}
}
