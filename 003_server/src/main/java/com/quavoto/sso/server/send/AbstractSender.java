/*
 * Turns a SAML object into canonical XML bytes and hands them to a subclass, which delivers them
 * either through the user's browser (the servlet response) or by a direct HTTP call that returns
 * the peer's reply parsed as SAML. Both messageSend variants follow the same order. They marshal,
 * log at debug level, work out whether the object is a response by its type, and then call the
 * matching abstract send. Only the browser variant also sets no-cache headers, chosen by request
 * or response. Marshalling and canonicalization failures become a ProtocolException carrying a
 * SAML Requester/RequestDenied status for the destination, and I/O failures become HttpException.
 * The protected helpers do the shared binding work: DEFLATE, base64, query-string building, and
 * opening, writing and reading an HttpURLConnection.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.io.BASE64;
import com.quavoto.com.process.HttpException;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.Util;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.protocol.RequestAbstractType;
import com.quavoto.sso.saml.protocol.StatusResponseType;
import com.quavoto.sso.saml.util.SAMLUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.Target;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PrivateKey;
import java.util.zip.Deflater;

import javax.servlet.http.HttpServletResponse;

public abstract class AbstractSender implements Sender
{
	/**
	 * Browser path: the cache headers are set before the subclass writes anything, because headers
	 * can no longer change once the body has been committed.
	 */
	public void messageSend(SAMLObject samlObject, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey)
			throws ProtocolException, HttpException
	{
		try
		{
			byte[] samlBody = marshalSAMLObject(samlObject);

			printSendLog(samlBody);

			// Any object that is not a RequestAbstractType gets the responder header settings,
			// responses included.
			if (samlObject instanceof RequestAbstractType)
			{
				SAMLEnvUtil.setRequesterNocache(response);
			} else
			{
				SAMLEnvUtil.setResponderNocache(response);
			}

			// Only a StatusResponseType counts as a response, and subclasses use this flag to
			// choose between the SAMLResponse and SAMLRequest parameter names.
			boolean isResponse = isResponse(samlObject);
			send(samlBody, relayState, response, destinationURL,
					signatureMethodURI, privateKey, isResponse);

		} catch (SAMLParseException e)
		{
			// A marshal failure is reported to the caller as a SAML status aimed at the
			// destination URL, not as a transport error.
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied", e.getMessage()),
					new Target(destinationURL), e);
		} catch (TransformerException e)
		{
			Logger.errorProc(e);
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied", e.getMessage()),
					new Target(destinationURL), e);
		} catch (IOException e)
		{
			Logger.errorProc(e);
			// I/O failures raised while the subclass writes to the response surface as
			// HttpException instead of ProtocolException.
			throw new HttpException(e);
		}
	}

	public abstract void send(byte[] samlXml, String relayState,
			HttpServletResponse response, String destinationURL,
			String signatureMethodURI, PrivateKey privateKey,
			boolean isResponse) throws IOException, HttpException;

	/**
	 * Back-channel path: there is no servlet response, so no cache headers are set, and the result
	 * is whatever SAML object the peer sent back.
	 */
	public SAMLObject messageSend(SAMLObject samlObject, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey) throws ProtocolException, HttpException
	{
		try
		{
			byte[] samlBody = marshalSAMLObject(samlObject);

			printSendLog(samlBody);

			boolean isResponse = isResponse(samlObject);
			return send(samlBody, relayState, destinationURL, signatureMethodURI,
					privateKey, isResponse);

		} catch (SAMLParseException e)
		{
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied", e.getMessage()),
					new Target(destinationURL), e);
		} catch (TransformerException e)
		{
			Logger.errorProc(e);
			throw new ProtocolException(new ProtocolStatusCode(
					"urn:oasis:names:tc:SAML:2.0:status:Requester",
					"urn:oasis:names:tc:SAML:2.0:status:RequestDenied", e.getMessage()),
					new Target(destinationURL), e);
		} catch (IOException e)
		{
			Logger.errorProc(e);
			throw new HttpException(e);
		}
	}
	
	public abstract SAMLObject send(byte[] samlXml, String relayState,
			String destinationURL, String signatureMethodURI,
			PrivateKey privateKey, boolean isResponse)
			throws HttpException, IOException;

	/**
	 * One encoder per sender instance, shared by every base64Encode call on it.
	 */
	private BASE64 base64 = new BASE64();
	/**
	 * Raw DEFLATE (RFC 1951) without the zlib header, as the redirect bindings carry it; a new
	 * Deflater each call, since it is ended after use.
	 */
	protected byte[] deflate(byte[] data)
	{
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The loop drains output 128 bytes at a time; because finish() was called first, deflate
		// returns 0 only once all compressed output has been produced.
		byte[] buffer = new byte[128];
		int deflatedSize;
		while ((deflatedSize = deflater.deflate(buffer)) > 0)
		{
			out.write(buffer, 0, deflatedSize);
		}
		// Frees the native zlib memory, after which this Deflater cannot be used again.
		deflater.end();

		return out.toByteArray();
	}

	protected void printSendLog(byte[] saml)
	{
		if (Logger.isProcDebug())
		{
			Logger.debugProc("Sending SAML Message");
			// The bytes are decoded with the platform default charset, and only for this log line.
			Logger.debugProc(new String(saml));
		}
	}

	protected String base64Encode(byte[] data)
	{
		return base64.encode(data);
	}

	/**
	 * Reads the whole stream into memory in 64-byte chunks, decodes it as UTF-8 and builds the
	 * SAML object through the factory. Any failure, whether I/O, parse or other, is logged and
	 * rethrown as ParserConfigurationException carrying only the original message.
	 */
	protected SAMLObject parseToSAMLObject(InputStream is)
			throws ParserConfigurationException, SAXException, IOException
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[64];
			int len = is.read(buff);
			while (len > -1)
			{
				baos.write(buff, 0, len);
				len = is.read(buff);
			}
			String samlMessage = new String(baos.toByteArray(), "UTF-8");
			SAMLObjectFactory factory = new SAMLObjectFactory();
			return factory.getSAMLObject(samlMessage);
		} catch (Exception e)
		{
			Logger.errorProc(e);
			throw new ParserConfigurationException(e.getMessage());
		}

	}

	/**
	 * Appends key=value with both parts URL-encoded. A '&' is added only when the buffer already
	 * holds text that does not end in '&', so "A=1" plus ("B","2") gives "A=1&B=2", and an empty
	 * buffer gives just "B=2".
	 */
	protected void setEncodedParameter(StringBuffer sb, String key, String value)
	{
		String url = sb.toString();
		if (url != null && !"".equals(url) && !url.endsWith("&"))
			sb.append("&");
		sb.append(Util.urlEncode(key));
		sb.append("=");
		sb.append(Util.urlEncode(value));
	}

	protected boolean isResponse(SAMLObject samlObject)
	{
		if (samlObject instanceof StatusResponseType)
			return true;
		else
			return false;
	}

	/**
	 * The canonical bytes produced here are what every binding encodes, and what the simple-sign
	 * binding signs.
	 */
	protected byte[] marshalSAMLObject(SAMLObject saml)
			throws SAMLParseException, TransformerException
	{
		Document document = saml.marshal();
		return SAMLUtil.transformC14nWithComments(document);
	}

	protected String getSAMLParamName(boolean isResponse)
	{
		return isResponse ? "SAMLResponse" : "SAMLRequest";
	}

	/**
	 * RelayState is added only when Asserter.isNotNullAndNotEmpty accepts it; otherwise the
	 * parameter is left out entirely.
	 */
	protected void setRelayStateParam(StringBuffer sb, String relayState)
	{
		if (Asserter.isNotNullAndNotEmpty(relayState))
			setEncodedParameter(sb, "RelayState", relayState);
	}

	/**
	 * Only opens the connection object, with no network traffic yet. POST enables output so
	 * writeURLConnection can send a body, while GET needs no body.
	 */
	protected HttpURLConnection getURLConnection(String destinationURL,
			boolean isPost) throws IOException
	{
		URL url = new URL(destinationURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (isPost)
		{
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
		} else
			conn.setRequestMethod("GET");
		return conn;
	}

	protected void writeURLConnection(HttpURLConnection conn, String content)
			throws IOException
	{
		OutputStream os = conn.getOutputStream();
		// The writer uses the platform default charset. It is only flushed here, and the exchange
		// completes when the input stream is read.
		OutputStreamWriter osw = new OutputStreamWriter(os);
		osw.write(content);
		osw.flush();
	}

	protected void writeURLConnection(HttpURLConnection conn, byte[] content)
			throws IOException
	{
		OutputStream os = conn.getOutputStream();
		os.write(content);
		os.flush();
	}

	protected SAMLObject readURLConnectionBySAMLObj(HttpURLConnection conn)
			throws IOException, ParserConfigurationException, SAXException
	{
		// getInputStream performs the request and waits for the reply; HttpURLConnection throws
		// IOException here for error statuses.
		InputStream is = conn.getInputStream();
		try
		{
			return this.parseToSAMLObject(is);
		} finally
		{
			// The stream is released whether or not parsing succeeds.
			Util.release(is);
		}
	}

}
