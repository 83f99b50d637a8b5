/*
 * Accepts TCP clients on one port and gives each its own processor thread. For every accepted
 * channel it builds an instance of the configured class through its SocketChannel constructor,
 * records it in clients under the remote address string, and starts it; that thread drops the
 * entry when the processor's run returns. setStop only clears the flag, which the blocking accept
 * loop checks after the next connection arrives, whereas interrupting the thread ends accept at
 * once. However the loop ends, the port is released and every registered processor is stopped.
 */
package com.quavoto.sso.server.socket;

import com.quavoto.sso.com.logging.Logger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class SocketServer extends Thread {

	private int port;
	private boolean isRun;
	/**
	 * getConstructor finds only a public constructor, so the class also needs a public one taking
	 * just a SocketChannel.
	 */
	private Class processorClass; // must implement SocketProcessor

	private static final Class[] constructorParam = new Class[] { SocketChannel.class };
	
	/**
	 * Hashtable is synchronized, which matters because the accept loop adds entries while each
	 * client thread removes its own.
	 */
	private Hashtable clients;

	public SocketServer(String name, int port, Class processorClass) {
		super(name);
		this.port = port;
		this.processorClass = processorClass;
		
		clients = new Hashtable();
	}

	public void run() {
		ServerSocketChannel serverChannel = null;
		
		try {
			// open serverChannel
			serverChannel = ServerSocketChannel.open();
			Logger.debugProc("ServerSocketChannel Opened..");
			// create socket
			ServerSocket serverSocket = serverChannel.socket();
			InetSocketAddress socketAddress = new InetSocketAddress(port);
			serverSocket.bind(socketAddress);

		} catch (ClosedChannelException e) {
			Logger.errorProc(e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			Logger.errorProc(e);
		}

		// serverChannel stays null only when open itself threw.
		if (serverChannel == null) {
			throw new RuntimeException("ServerChannel Create Fail");
		}

		isRun = true;
		try {

			while (isRun) {
				try {
					// accept client
					SocketChannel socketChannel = serverChannel.accept();
					SocketAddress clientAddress = socketChannel.socket().getRemoteSocketAddress();
					final String clientAddressString = clientAddress.toString();
					
					// SocketProcessor
					Constructor constructor = processorClass.getConstructor(constructorParam);
					final SocketProcessor socketProcessor = (SocketProcessor) constructor.newInstance(socketChannel);
					
					// register the client and start its thread, which removes the entry again when the
					// processor ends
					Thread clientThread = new Thread(socketProcessor, clientAddressString) {
						public void run() {
							super.run();
							// Removing by key and value means that if a reconnect from the same
							// address has replaced the entry, the older processor ending does not
							// remove the newer one.
							clients.remove(clientAddressString, socketProcessor);
						}
					};
					clients.put(clientAddressString, socketProcessor);
					Logger.debugProc(new StringBuffer("Register Accpted Client : ").append(clientAddressString).toString());
					clientThread.start();

				} catch (ClosedByInterruptException e) {
					// An interrupt during accept closes the channel and ends the loop.
					if(isRun) isRun = false;
				} catch (ClosedChannelException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				} catch (IOException e) {
					// Other I/O errors on one accept are logged and the loop goes on; the
					// reflective failures below rethrow and end the server.
					Logger.errorProc(e);
				} catch (SecurityException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				} catch (InstantiationException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					Logger.errorProc(e);
					throw new RuntimeException(e);
				}
			}
		}finally{
			// Closes the server channel, releasing the port, and stops every registered processor
			// whenever the accept loop ends, whether normally or by exception.
			try {
				serverChannel.close();
			} catch (IOException e) {
				Logger.errorProc(e);
			}
			clear();
		}
	}

   	public void setStop(){
		this.isRun = false;
	}
   	
   	private void clear() {
		// A copy, as each processor's thread removes its own entry once stopped.
		Collection processors = new ArrayList(clients.values());
		Iterator processorIterator = processors.iterator();
		while(processorIterator.hasNext()) {
			SocketProcessor client = (SocketProcessor)processorIterator.next();
			if(client != null) {
				client.stop();
			}
		}
	}

}
