package com.quavoto.sso.example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One Jetty on localhost:8080 for the integration tests, with the packaged example (target/sp) at
 * /sp. Started once, it runs until the test JVM ends.
 */
public class JettyServer {

	public static final String BASE = "http://localhost:8080";

	private static Server server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = new Server(new InetSocketAddress("localhost", 8080));
		HandlerCollection handlers = new HandlerCollection();
		handlers.addHandler(new WebAppContext("target/sp", "/sp"));
		server.setHandler(handlers);
		server.start();
	}
}
