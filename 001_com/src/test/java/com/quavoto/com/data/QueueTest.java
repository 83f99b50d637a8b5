/*
 * Checks the order in which Queue hands back items when pushes at the back and the front are
 * mixed.
 */
package com.quavoto.com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueueTest {

	@Test
	public void popsInOrderWithFrontPushFirst() {
		Queue queue = new Queue();
		queue.push("a");
		queue.push("b");
		// Pushed at the front after a and b, so c comes out first, then a and b, then null.
		queue.pushAtFront("c");
		assertEquals("c", queue.pop());
		assertEquals("a", queue.pop());
		assertEquals("b", queue.pop());
		assertTrue(queue.empty());
		assertNull(queue.pop());
	}
}
