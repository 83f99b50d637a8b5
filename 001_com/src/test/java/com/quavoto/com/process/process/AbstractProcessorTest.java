/*
 * Runs one processor inside another on the same request and response, and checks that the inner
 * one reads an attribute set by the outer one, because process leaves request attributes
 * untouched.
 */
package com.quavoto.com.process.process;

import static org.junit.Assert.assertEquals;

import com.quavoto.com.process.HttpException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AbstractProcessorTest {

	@Test
	public void nestedProcessorSeesRequestAttributes() throws Exception {
		final AbstractProcessor inner = new AbstractProcessor() {
			protected void doProcess() throws HttpException {
				// Reads through the protected request field, which process fills in before it
				// calls doProcess.
				getResponse().setHeader("seen", (String) request.getAttribute("state"));
			}
		};
		AbstractProcessor outer = new AbstractProcessor() {
			protected void doProcess() throws HttpException {
				getRequest().setAttribute("state", "set by outer");
				// Passes on the same request object, so the attribute set above is still present.
				inner.process(getRequest(), getResponse());
			}
		};
		MockHttpServletResponse response = new MockHttpServletResponse();
		outer.process(new MockHttpServletRequest(), response);
		assertEquals("set by outer", response.getHeader("seen"));
	}
}
