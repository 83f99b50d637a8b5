/*
 * Starts a SocketServer on a free port with a processor class that reports frame ids and
 * disconnects to a shared queue, then drives it with plain client sockets. The tests cover removal
 * of a closed client from the server's private clients map, joining a frame split across two
 * writes, and closing the listening port once the accept loop ends.
 */
package com.quavoto.sso.server.socket;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketServerTest {

	/**
	 * Static and shared by every test, so await skips events left over from earlier tests.
	 */
	private static final BlockingQueue events = new LinkedBlockingQueue();

	private int port;

	/** Notes the id of each frame and its client's disconnect, after which it ends. */
	public static class Recorder extends AbstractSocketProcessor {
		public Recorder(SocketChannel socketChannel) {
			super(socketChannel);
		}

		protected void process() {
		}

		protected void disconnected() {
			// The remote port is the client socket's local port, which is how the test tells its
			// own disconnect apart.
			events.add(remote.getPort() + " disconnected");
			// Clearing isRun ends this processor after its disconnect.
			isRun = false;
		}

		protected void stopProcess() {
		}

		public void received(SocketMessage msg) {
			events.add(msg.getId());
		}
	}

	/** Waits up to 5 seconds for the event, passing over those of other tests. */
	private static boolean await(String event) throws InterruptedException {
		Object next;
		// Each poll waits up to 5 seconds, so false comes only after 5 seconds without any event.
		while ((next = events.poll(5, TimeUnit.SECONDS)) != null) {
			if (event.equals(next)) return true;
		}
		return false;
	}

	private SocketServer start() throws Exception {
		// The probe socket finds a free port and is closed, so the server can bind that port.
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		SocketServer server = new SocketServer("test-server", port, Recorder.class);
		server.start();
		return server;
	}

	private Socket connect() throws Exception {
		// Up to 51 attempts, 100 ms apart, cover the time the server thread takes to start
		// listening.
		for (int i = 0;; i++) {
			try {
				return new Socket("localhost", port);
			} catch (ConnectException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	private static void send(Socket client, String text) throws Exception {
		OutputStream out = client.getOutputStream();
		out.write(text.getBytes(SocketMessage.CHARSET));
		out.flush();
	}

	@Test(timeout = 30000)
	public void aClientThatClosesIsReportedDisconnectedAndLeavesTheTable() throws Exception {
		SocketServer server = start();
		try {
			Socket client = connect();
			int clientPort = client.getLocalPort();
			client.close();
			assertTrue("no disconnect reported", await(clientPort + " disconnected"));

			// The clients map is private, so reflection reads it.
			Field field = SocketServer.class.getDeclaredField("clients");
			field.setAccessible(true);
			Map clients = (Map) field.get(server);
			// Removal may trail the disconnect event, so the test polls for up to about 5 seconds.
			for (int i = 0; !clients.isEmpty() && i < 50; i++) Thread.sleep(100);
			assertTrue("entry kept: " + clients, clients.isEmpty());
		} finally {
			server.setStop();
			server.interrupt();
		}
	}

	@Test(timeout = 30000)
	public void aMessageBegunAfterAnotherIsJoinedWithItsRest() throws Exception {
		SocketServer server = start();
		Socket client = connect();
		try {
			// The first write holds a whole frame plus the start of a second; "b" can be reported
			// only if the next write is joined to that start.
			send(client, "{id:\"a\", action:\"\", data:\"\"}{id:\"b\", act");
			assertTrue(await("a"));
			send(client, "ion:\"\", data:\"\"}");
			assertTrue("second message lost", await("b"));
		} finally {
			client.close();
			server.setStop();
			server.interrupt();
		}
	}

	@Test(timeout = 30000)
	public void theServerReleasesItsPortWhenItsLoopEnds() throws Exception {
		SocketServer server = start();
		Socket first = connect();
		Socket last = null;
		try {
			send(first, "{id:\"up\", action:\"\", data:\"\"}");
			assertTrue(await("up"));
			// setStop alone leaves the loop blocked in accept; the connection below wakes it.
			server.setStop();
			// the accept this connection ends is the loop's last
			last = connect();
			server.join(5000);
			try {
				// Once the loop has ended, a connection to the port must be refused.
				new Socket("localhost", port).close();
				fail("port still open");
			} catch (ConnectException e) {
			}
		} finally {
			first.close();
			if (last != null) last.close();
		}
	}
}
