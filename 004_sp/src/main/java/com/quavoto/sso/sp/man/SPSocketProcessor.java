/*
 * Socket processor for the management link that identifies this service provider. Each process
 * step queues a message carrying the default SP ID, and incoming messages are ignored. When the
 * link drops, it keeps reopening a channel to the same remote address. Connection state, the
 * channel and the write queue come from AbstractSocketProcessor.
 */
package com.quavoto.sso.sp.man;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.socket.AbstractSocketProcessor;
import com.quavoto.sso.server.socket.SocketMessage;
import com.quavoto.sso.sp.conf.SPIDSelector;
import com.quavoto.sso.sp.conf.SPIDSelectorFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class SPSocketProcessor extends AbstractSocketProcessor {

    private String spId;

    private InetSocketAddress remote;

    public SPSocketProcessor(SocketChannel socketChannel) {
        super(socketChannel);

        SPIDSelectorFactory selectorFactory = SPIDSelectorFactory.getInstance();
        SPIDSelector selector = selectorFactory.getSPIDSelector();

        // Uses the default ID rather than a per-request one because no HTTP request exists on this
        // path.
        this.spId = selector.getDefaultSPID();

        // Stored at construction so reconnection can target the same peer after the original
        // channel is gone.
        remote = (InetSocketAddress) socketChannel.socket().getRemoteSocketAddress();
    }

    @Override
    protected void disconnected() {
        // Retries every 5 seconds until connected or until the processor is stopped; an
        // IOException from open is logged and the loop tries again.
        while (!isConnected && isRun) {
            try {
                Logger.debugProc("connecting retry...");
                Thread.sleep(5000);

                socketChannel = SocketChannel.open(remote);
                if (socketChannel.isConnected()) {
                    Logger.debugProc("Connected...");
                    isConnected = true;
                    break;
                }
            } catch (IOException e) {
                Logger.debugProc(e);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void received(SocketMessage message) {
    }

    @Override
    protected void process() {
        SocketMessage message = new SocketMessage(spId);
        writeQueue.push(message);
    }

    @Override
    protected void stopProcess() {
        Logger.debugProc(new StringBuffer().append(getClass().getName()).append(" stopProcess").toString());
    }

}
