/*
 * Tests that HttpClientService reports the status of a bodiless response and gives an empty body,
 * using a local JDK HttpServer that answers 204.
 */
package com.quavoto.sso.server.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpClientServiceTest {

	@Test
	public void aResponseWithoutBodyGivesItsStatus() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A length of -1 sends no body at all.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			Response response = HttpClientServiceFactory.getInstance().createService()
					.doGet("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			assertEquals(204, response.getStatus());
			// The missing body comes back as an empty string, not null.
			assertEquals("", response.getResponse());
		} finally {
			server.stop(0);
		}
	}
}
