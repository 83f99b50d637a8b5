package com.quavoto.sso.server.socket;

import com.quavoto.sso.com.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;

public class SocketReader extends Thread {

	private SocketProcessor processor;
	private boolean isRun = true;
	private SocketChannel socketChannel;
	protected ByteBuffer byteBuffer = ByteBuffer.allocate(512);
	
	public SocketReader(SocketProcessor processor, SocketChannel socketChannel) {
		this.processor = processor;
		this.socketChannel = socketChannel;
	}
	
	public void setStop(){
		this.isRun = false;
	}

	/**
	 * Gathers whatever is readable, parses at most one message, and keeps the unparsed remainder
	 * at the front of byteBuffer for the next call.
	 */
	protected void readMessage() throws IOException {
		int size = -1;
		int remaining = byteBuffer.remaining();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = null;
		while ((size = socketChannel.read(byteBuffer)) != -1){
			
			int position = byteBuffer.position();
			byteBuffer.flip();
			data = byteBuffer.array();
		
			if(data != null && data.length > 0){
				// Everything up to the saved position: bytes left over from the previous parse
				// followed by the bytes read in this pass.
				out.write(data, 0, position);
			}
			
			byteBuffer.clear();
			// A short read means the channel had nothing more for now, so stop reading instead of
			// blocking.
			if(size < remaining) break;
						
			remaining = byteBuffer.remaining();
		}
		// End of stream: the peer has closed, so report the disconnect and stop, as the writer does.
		if(size == -1){
			processor.setConnected(false);
			setStop();
		}
		
		byte[] message = out.toByteArray();
		if(message == null || message.length == 0){
			// Nothing new was read; fall back to bytes left over from the previous parse.
			if(byteBuffer.position() <= 0) 	return;
			byteBuffer.flip();
			
			message = new byte[byteBuffer.remaining()];
			byteBuffer.get(message);
		}
		
		ByteBuffer newBuffer = ByteBuffer.wrap(message);
		SocketMessage msgObj = SocketMessage.parse(newBuffer);
		if(msgObj != null) processor.received(msgObj);
		byteBuffer.clear();
		if(newBuffer.remaining() > 0) byteBuffer.put(newBuffer.slice());
	}

	public void run() {
		// for recieving message
		try {
			while (isRun) readMessage();
		} catch (ClosedByInterruptException e) {
			// interrupted while reading; the processor is stopping
		} catch (IOException ioe) {
			Logger.debugProc(ioe);
		}
	}
}
