/*
 * Starts a SocketServer on a free port, points the ManageServerPort configuration at it, and
 * starts ManageClient. The first frame the client sends must arrive within 30 seconds and carry
 * the configured SP id. Both ends are stopped in the finally block.
 */
package com.quavoto.sso.sp.man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.server.socket.AbstractSocketProcessor;
import com.quavoto.sso.server.socket.SocketMessage;
import com.quavoto.sso.server.socket.SocketServer;

import java.net.ServerSocket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketConnectorTest {

	/**
	 * Shared with the server's processor threads; the test takes frames from it.
	 */
	private static final BlockingQueue frames = new LinkedBlockingQueue();

	/** The management server's processor for one client: keeps each frame received. */
	public static class Recorder extends AbstractSocketProcessor {
		public Recorder(SocketChannel socketChannel) {
			super(socketChannel);
		}

		protected void process() {
		}

		protected void disconnected() {
		}

		protected void stopProcess() {
		}

		public void received(SocketMessage msg) {
			frames.add(msg);
		}
	}

	@Test
	public void theManageServerReceivesTheSpIdFramesTheClientSends() throws Exception {
		Config.init(SocketConnectorTest.class.getResourceAsStream("/sso_config.xml"));
		// The probe finds a free port and is closed; the same number goes to the server and to the
		// client's configuration.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Config.setEnvConfig("ManageServerPort", new String[] { String.valueOf(port) });

		SocketServer server = new SocketServer("manage-server", port, Recorder.class);
		server.start();
		ManageClient.clientStart();
		try {
			// Waits up to 30 seconds, with null meaning no frame arrived.
			SocketMessage frame = (SocketMessage) frames.poll(30, TimeUnit.SECONDS);
			assertNotNull("no frame within 30 seconds", frame);
			// The frame's id is the SP id from the loaded configuration.
			assertEquals("http://localhost/sp", frame.getId());
		} finally {
			ManageClient.clientStop();
			server.interrupt();
		}
	}
}
