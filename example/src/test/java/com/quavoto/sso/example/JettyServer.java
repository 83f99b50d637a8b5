package com.quavoto.sso.example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One Jetty on localhost:8080 for the integration tests, with the identity-provider stand-in
 * (../stubs/idp/target/idp.war) at /idp and the packaged example (target/sp) at /sp. Started
 * once, it runs until the test JVM ends.
 */
public class JettyServer {

	public static final String BASE = "http://localhost:8080";

	private static Server server;

	public static synchronized void start() throws Exception {
		// Both test classes call start; a later call finds the server running and returns.
		if (server != null) {
			return;
		}
		// Bound to localhost only; BASE and the URLs the tests expect, such as the IdP's SSO URL
		// in StartIT, use this port.
		server = new Server(new InetSocketAddress("localhost", 8080));
		HandlerCollection handlers = new HandlerCollection();
		// the IdP first: its management server is up when the SP's client connects
		handlers.addHandler(webApp("../stubs/idp/target/idp.war", "/idp"));
		// Relative paths resolve from the JVM's working directory, which must be the example
		// folder.
		handlers.addHandler(webApp("target/sp", "/sp"));
		server.setHandler(handlers);
		server.start();
	}

	/**
	 * Each web application loads its classes from its own WEB-INF, never from the test classpath,
	 * so each has its own static singletons.
	 */
	private static WebAppContext webApp(String war, String contextPath) {
		WebAppContext webApp = new WebAppContext(war, contextPath);
		webApp.setParentLoaderPriority(false);
		return webApp;
	}
}
