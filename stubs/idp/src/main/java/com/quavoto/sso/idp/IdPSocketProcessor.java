// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.socket.AbstractSocketProcessor;
import com.quavoto.sso.server.socket.SocketMessage;

import java.nio.channels.SocketChannel;

/**
 * One SP's connection to the management server: each frame its ManageClient sends is logged and
 * counted for the IdP's page.
 */
public class IdPSocketProcessor extends AbstractSocketProcessor {

	private static int frameCount;

	private static String lastFrame;

	public IdPSocketProcessor(SocketChannel socketChannel) {
		super(socketChannel);
	}

	public void received(SocketMessage message) {
		Logger.infoProc(new StringBuffer("Management frame from ").append(remote).append(" : ").append(message).toString());
		count(message.toString());
	}

	private static synchronized void count(String frame) {
		frameCount++;
		lastFrame = frame;
	}

	public static synchronized int getFrameCount() {
		return frameCount;
	}

	public static synchronized String getLastFrame() {
		return lastFrame;
	}

	/**
	 * A space each cycle: the write fails once the SP has gone.
	 */
	protected void process() {
		healthCheck();
	}

	/**
	 * The SP connects again by itself, to a new processor; this one ends.
	 */
	protected void disconnected() {
		isRun = false;
	}

	protected void stopProcess() {
	}
}
