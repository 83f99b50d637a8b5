/*
 * Round-trips bytes through BASE64, checking both the single-line output and that decoding
 * tolerates line breaks.
 */
package com.quavoto.com.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BASE64Test {

	@Test
	public void roundTripsOnOneLine() throws Exception {
		// 300 bytes encode to 400 characters, so there is room to insert a break after the 76th.
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		BASE64 base64 = new BASE64();
		String text = base64.encode(data);
		assertFalse(text.contains("\n") || text.contains("\r"));
		assertArrayEquals(data, base64.decode(text));
		// wrapped text, as in an XML certificate, decodes too
		assertArrayEquals(data, base64.decode(text.substring(0, 76) + "\r\n" + text.substring(76)));
	}
}
