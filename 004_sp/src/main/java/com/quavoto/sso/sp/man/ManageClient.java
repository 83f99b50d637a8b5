/*
 * Process-wide switch for the management connection. clientStart runs the singleton, which starts
 * a SocketConnector on a new thread only when ManageClientUse is true (default false). clientStop
 * stops that connector. isRun guards both, so repeated starts or stops do nothing.
 */
package com.quavoto.sso.sp.man;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.conf.Config;

public class ManageClient {

    public static final void clientStart() {
        if (client.isRun())
            return;

        client.run();
    }

    public static final void clientStop() {
        if (client.isRun()) {
            client.stop();
        }
    }

    private static final ManageClient client = new ManageClient();

    private ManageClient() {
    }

    private boolean isRun = false;

    private boolean useManageClient = false;

    private SocketConnector socketConnector;

    public boolean isRun() {
        return isRun;
    }

    public synchronized void run() {
        if (isRun)
            return;

        // Kept in a field so stop knows whether a connector was created.
        useManageClient = Config.getBooleanValue("ManageClientUse", false);

        if (useManageClient) {
            Logger.infoProc("Manage Client Start...");

            socketConnector = new SocketConnector();
            Thread connectorThread = new Thread(socketConnector);
            connectorThread.start();
            // isRun stays false when the feature is off, so each later clientStart reads the
            // setting again.
            isRun = true;

            Logger.infoProc("Manage Client Started...");

        } else {
            Logger.infoProc("Do not use Manage Client...");
        }
    }

    public synchronized void stop() {
        if (!isRun)
            return;

        if (useManageClient) {
            socketConnector.stop();
        }

        isRun = false;
    }

}
