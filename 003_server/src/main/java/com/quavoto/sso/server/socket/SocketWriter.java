/*
 * Drains a processor's outgoing queue onto its channel, sleeping WRITE_CHECK_INTERVAL between
 * checks while the queue is empty. A SocketMessage is sent as its UTF-8 text and a ByteBuffer as
 * is; other entries are logged and dropped.
 */
package com.quavoto.sso.server.socket;

import com.quavoto.com.data.Queue;
import com.quavoto.sso.com.logging.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketWriter extends Thread {

	private Queue writeQueue;
	private SocketChannel socketChannel;
	private boolean isRun = true;
	private SocketProcessor processor;

	public SocketWriter(Queue writeQueue, SocketChannel socketChannel,
			SocketProcessor processor) {
		this.writeQueue = writeQueue;
		this.socketChannel = socketChannel;
		this.processor = processor;
	}

	public void setStop(){
		isRun = false;
	}
	
	protected void processDisconnect(IOException ioe){
		Logger.warnProc(new StringBuffer("DISCONNECTED : ").append(ioe.getMessage()).toString());
		processor.setConnected(false);
		setStop();
	}

	public void run() {

		while (isRun) {
			if (writeQueue.empty()) {
				try {
					Thread.sleep(SocketProcessor.WRITE_CHECK_INTERVAL);
				} catch (InterruptedException ie) {
					// An interrupt while idle ends the writer; the processor interrupts it when
					// tearing down a connection.
					setStop();
				}
			} else {
				ByteBuffer sendMsg = null;
				Object obj = writeQueue.pop();

				if (obj instanceof SocketMessage) {
					SocketMessage msg = (SocketMessage) obj;
					sendMsg = ByteBuffer.wrap(msg.toByteArray());
				} else if (obj instanceof ByteBuffer) {
					sendMsg = (ByteBuffer) obj;
				} else {
					Logger.warnProc(new StringBuffer(
							"Not Support Message Type : ").append(obj)
							.toString());
					continue;
				}

				try {

					if (sendMsg != null)
						socketChannel.write(sendMsg);

				} catch (IOException ioe) {
					// The failed item goes back to the head of the queue, so a writer restarted on
					// the same queue sends it first.
					writeQueue.pushAtFront(obj);
					processDisconnect(ioe);
				}

			}
		}

		Logger.infoProc(new StringBuffer(getClass().getName()).append(" Stop").toString());
	}
}
