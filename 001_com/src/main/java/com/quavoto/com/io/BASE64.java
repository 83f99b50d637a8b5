package com.quavoto.com.io;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 encoder and decoder.
 */
public class BASE64 {

	public BASE64() {
	}

	/**
	 * Encodes on one line, with no line breaks, since the text goes into URLs and form fields.
	 * @param data bytes
	 * @return base64 text
	 */
	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other characters outside the base64 alphabet are skipped, so wrapped text
	 * (a certificate in XML) decodes too.
	 * @param data base64 text
	 * @return decoded bytes
	 * @throws IOException when the text is not base64
	 */
	public byte[] decode(String data) throws IOException {
		try {
			// The MIME decoder skips characters outside the alphabet, line breaks included. Only
			// malformed text, such as bad padding, throws here.
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
