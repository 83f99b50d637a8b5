/*
 * POST binding variant that carries the SAML message as raw UTF-8 XML text in the
 * SAMLRequest/SAMLResponse field, with no base64 step. The browser path renders an auto-submitting
 * HTML form into the servlet response. The back-channel path posts the same fields as a
 * URL-encoded body and parses the peer's reply.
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

public class HttpGooglePostSender extends AbstractSender
{

	public void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey,
			boolean isResponse) throws IOException, HttpException
	{
		HttpPostHTML httpPostHtml = new HttpPostHTML();

		httpPostHtml.setActionURL(destinationURL);
		// The XML text goes into an HTML attribute, and HttpPostHTML escapes its quotes and angle
		// brackets when rendering.
		httpPostHtml.addHiddenParam(isResponse
				? "SAMLResponse"
				: "SAMLRequest", new String(samlXml, "UTF-8"));
		
		// Here an empty RelayState is still sent; only null is skipped, unlike the back-channel
		// path, which also drops empty values.
		if (relayState != null)
		{
			httpPostHtml.addHiddenParam("RelayState", relayState);
		}

		httpPostHtml.write(response.getOutputStream());
		
		// The form is rendered a second time, into memory, only so it can be logged; the client
		// has already received its copy.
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
			String samlString = new String(samlXml, "UTF-8");
			// The raw XML is URL-encoded directly as the form value.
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
