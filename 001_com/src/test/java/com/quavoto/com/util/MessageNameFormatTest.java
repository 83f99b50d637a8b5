/*
 * Checks that placeholders with a value are filled and the others are kept as written.
 */
package com.quavoto.com.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MessageNameFormatTest {

	@Test
	public void fillsNamedPlaceholdersAndKeepsUnknown() {
		Map param = new HashMap();
		// The $ must come out literally, which works only because the replacement is quoted.
		param.put("user", "a$b");
		assertEquals("a$b at {host}", new MessageNameFormat("{user} at {host}").format(param));
	}

	@Test
	public void fillsIndexedPlaceholdersAndKeepsMissing() {
		// One element only, so index 1 is out of range and {1} stays.
		assertEquals("x-{1}", new MessageNameFormat("{0}-{1}").format(new String[] { "x" }));
	}
}
