package com.quavoto.sso.server.socket;

import com.quavoto.com.data.Queue;
import com.quavoto.com.util.Util;
import com.quavoto.sso.com.logging.Logger;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Runs on its own thread and owns a reader thread and a writer thread that share socketChannel;
 * subclasses supply process, disconnected, stopProcess and received.
 */
public abstract class AbstractSocketProcessor implements SocketProcessor{

	protected SocketChannel socketChannel;
	protected InetSocketAddress remote;
	protected boolean isConnected;
	
	protected boolean isRun;
	protected Queue writeQueue;
	protected Thread runThread;
	
	public AbstractSocketProcessor(SocketChannel socketChannel) {
		this.socketChannel = socketChannel;
		this.remote = (InetSocketAddress)socketChannel.socket().getRemoteSocketAddress();
		// runThread is still null here, so passing false from a constructor would throw
		// NullPointerException; true never touches it.
		setConnected(true);
	}

	public void setConnected(boolean connected){
		isConnected = connected;
		// Wakes run() from its sleep so it can release the channel without waiting out
		// PROCESS_CHECK_INTERVAL.
		if(!isConnected) runThread.interrupt();
	}
	
	private void setThread(Thread thread){
		runThread = thread;
	}
	
	public void run() {
		setThread(Thread.currentThread());
		isRun = true;
		// The queue is created only once run() starts, so healthCheck before then has no queue to
		// push to; it exists before the reader starts, for received() to reply through.
		this.writeQueue = new Queue();
		SocketReader socketReader = new SocketReader(this, this.socketChannel);
		socketReader.start();
		SocketWriter socketWriter = new SocketWriter(this.writeQueue, this.socketChannel, this);
		socketWriter.start();
		
		while(isRun){
			process();
			
			try{
				Thread.sleep(PROCESS_CHECK_INTERVAL);
			}catch(InterruptedException ie){
				// Clears any interrupt that arrived after the one caught, so the next sleep is not
				// cut short at once.
				while(Thread.interrupted()){}
				if (!isConnected) {
					// The reader may have reported the disconnect, so the writer still runs on the
					// old channel; it is stopped before a restart makes another.
					if(socketWriter != null){
						socketWriter.setStop();
						socketWriter.interrupt();
					}
					
					Util.release(socketChannel);
					disconnected();
					socketReader = null;
					socketWriter = null;
				}
			}
			
			// Reader and writer are nulled only on disconnect, so they are recreated just when
			// isConnected has been set back to true.
			if (isConnected) {
				// RESTART THREAD
				if (socketReader == null) {
					Logger.debugProc("SocketReader restart");
					socketReader = new SocketReader(this, this.socketChannel);
					socketReader.start();
				}
				if (socketWriter == null) {
					Logger.debugProc("socketWriter restart");
					socketWriter = new SocketWriter(this.writeQueue, this.socketChannel, this);
					socketWriter.start();
				}
			}
		}
		
		if(socketReader != null){
			socketReader.setStop();
			socketReader.interrupt();
		}
		if(socketWriter != null){
			socketWriter.setStop();
			socketWriter.interrupt();
		}

		Util.release(this.socketChannel);
		Logger.debugProc("releases SocketChannel..");
		
		stopProcess();
		Logger.debugProc(new StringBuffer("Stoped SocketProcessor..").append(this.getClass().getName()).toString());
		
	}
	
	private static final byte[] checkByte = new byte[]{' '};

	/**
	 * Queues a single space; a failed write makes the writer report the connection as lost.
	 */
	protected void healthCheck(){
		writeQueue.push(ByteBuffer.wrap(checkByte));
	}
	
	protected abstract void stopProcess();
	protected abstract void process();
	protected abstract void disconnected();
	
	public abstract void received(SocketMessage msg);

	public void stop() {
		isRun = false;
		// runThread is still null when the server stops a client whose run() has not started yet.
		if(runThread != null && runThread.isAlive()) runThread.interrupt();
	}
}
