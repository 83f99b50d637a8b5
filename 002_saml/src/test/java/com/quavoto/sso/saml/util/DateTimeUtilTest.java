/*
 * Tests DateTimeUtil's NotBefore and NotOnOrAfter checks against offsets of -5 and +5 from now,
 * and its parsing of UTC times given in whole seconds.
 */
package com.quavoto.sso.saml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateTimeUtilTest {

	@Test
	public void checksAcceptOnlyTheWindowAroundNow() {
		String before = DateTimeUtil.getNotBeforeDateAndTime(-5);
		String after = DateTimeUtil.getNotOnOrAfterDateAndTime(5);
		assertTrue(DateTimeUtil.assertNotBefore(before));
		assertTrue(DateTimeUtil.assertNotOnOrAfter(after));
		// A future instant fails NotBefore and a past one fails NotOnOrAfter, so each check is
		// one-sided.
		assertFalse(DateTimeUtil.assertNotBefore(after));
		assertFalse(DateTimeUtil.assertNotOnOrAfter(before));
	}

	@Test
	public void readsUTCSecondsOnly() {
		// 10 seconds after the epoch is 10000 milliseconds.
		assertEquals(10000L, DateTimeUtil.parse("1970-01-01T00:00:10Z").getTime());
		assertNull(DateTimeUtil.parse(" "));
		// Fractional seconds are rejected with null, just like blank input.
		assertNull(DateTimeUtil.parse("1970-01-01T00:00:10.5Z"));
		// unreadable times pass neither check
		assertFalse(DateTimeUtil.assertNotBefore("yesterday"));
		assertFalse(DateTimeUtil.assertNotOnOrAfter("tomorrow"));
	}
}
