/*
 * Background loop that connects to the management server named by ManageServerHost and
 * ManageServerPort. It hands the connected channel to an SPSocketProcessor running on its own
 * thread. Once a processor exists, the loop only sleeps in 5-second steps until stop clears isRun,
 * and on exit it stops the processor. ManageClient creates and starts this object and calls stop.
 */
package com.quavoto.sso.sp.man;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.server.socket.SocketProcessor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

public class SocketConnector implements Runnable {

    /**
     * Host and port are read once, when the connector is constructed.
     */
    private String targetHost = Config.getStringValue("ManageServerHost");

    private int targetPort = Config.getIntValue("ManageServerPort");

    private boolean isRun;

    private Thread thread;

    private SocketProcessor spSocketProcessor;

    protected SocketConnector() {
    }

    private void setThread(Thread thread) {
        this.thread = thread;
    }

    public void run() {
        // Recorded so stop can interrupt this thread out of its sleep.
        setThread(Thread.currentThread());

        isRun = true;

        SocketChannel socketChannel = null;
        for (;isRun;) {
            if (spSocketProcessor == null) {
                try {
                    socketChannel = SocketChannel.open();

                    SocketAddress socketAddress = new InetSocketAddress(targetHost, targetPort);
                    // A channel from SocketChannel.open is in blocking mode, so connect either
                    // returns true or throws, and a failed attempt goes to the catch below.
                    if (socketChannel.connect(socketAddress)) {
                        Logger.debugProc(new StringBuffer("SP Socket Connected ").append(" remote address [").append(targetHost)
                                        .append(":").append(targetPort).append("]").toString());
                        // Assigned once; the processor does its own reconnecting, so this loop
                        // never opens a second connection.
                        spSocketProcessor = new SPSocketProcessor(socketChannel);
                        Thread thread = new Thread(spSocketProcessor);
                        thread.start();

                    }

                } catch (IOException e) {
                    Logger.debugProc(e);
                    try {
                        // Waits 5 seconds before the next connection attempt.
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        Thread.interrupted();
                        Logger.debugProc(e1);
                    }
                }
            } else {

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                    Logger.debugProc(e);
                }
            }
        }
        // never connected when stopped before the manage server was reachable
        if (spSocketProcessor != null) {
            spSocketProcessor.stop();
        }
    }

    public void stop() {
        Logger.infoProc(new StringBuffer().append(getClass().getName()).append("Stop").toString());

        // Clearing isRun ends the loop at its next check, and the interrupt wakes it from sleep so
        // this happens without waiting out the 5 seconds.
        isRun = false;

        if (thread.isAlive()) {
            thread.interrupt();
        }
    }
}
