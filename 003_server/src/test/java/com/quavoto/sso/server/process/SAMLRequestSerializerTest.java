/*
 * Checks that a SAMLRequest serialized into a mock servlet request is deserialized from that
 * request as the very same object, not as an equal copy.
 */
package com.quavoto.sso.server.process;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SAMLRequestSerializerTest {

	@Test
	public void aSerializedRequestIsDeserializedFromTheRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		SAMLRequest samlRequest = new SAMLRequest();
		SAMLRequestSerializer.serialize(request, samlRequest);
		assertSame(samlRequest, SAMLRequestSerializer.deserialize(request));
	}
}
