/*
 * Contract each client handler meets, plus the poll intervals its worker threads share.
 */
package com.quavoto.sso.server.socket;

public interface SocketProcessor extends Runnable {

	long PROCESS_CHECK_INTERVAL = 5*1000;
	long WRITE_CHECK_INTERVAL = 5*1000;
	
	void received(SocketMessage msg);
	void run();
	void stop();
	
	void setConnected(boolean connected);
}
