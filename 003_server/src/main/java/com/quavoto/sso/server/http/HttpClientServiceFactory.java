/*
 * Holds one process-wide factory that, on class load, reads connection limits, socket timeout and
 * retry settings from httpclient.properties, falling back to fixed defaults. From these it builds
 * a single HttpClient over a MultiThreadedHttpConnectionManager. createService hands out
 * HttpClientService objects that share this client and read the retry settings through the
 * protected getters, so every request draws from one connection pool.
 */
package com.quavoto.sso.server.http;

import com.quavoto.com.util.Util;
import com.quavoto.sso.com.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class HttpClientServiceFactory {

    /**
     * Created eagerly, so init runs once when the class is first loaded and the properties file is
     * never read again.
     */
    private static final HttpClientServiceFactory httpClientServiceFactory = new HttpClientServiceFactory();

    public static final String PROPERTIES_NAME = "httpclient.properties";

    public static final int DEFAULT_SOCKET_MAX_CONNECTIONS = 20;
    public static final int DEFAULT_SOCKET_MAX_CONNECTIONS_PER_HOST = 5;
    public static final int DEFAULT_SOCKET_TIMEOUT = 10000;
    public static final boolean DEFAULT_SOCKET_REQUEST_RETRY = false;
    public static final int DEFAULT_SOCKET_RETRY_COUNT = 0;

    public static final String S_MAX_CONNS = "s_max_conns";
    public static final String S_MAX_CONNS_PER_HOST = "s_max_conns_per_host";
    public static final String S_TIMEOUT = "s_timeout";
    public static final String S_REQ_RETRY = "s_req_retry";
    public static final String S_REQ_RE_CNT = "s_req_retry_cnt";

    private int socketMaxConnections;
    private int socketMaxConnectinosPerHost;
    private int socketTimeout;
    private boolean socketRequestRetryEnable;
    private int socketRequestRetryCount;

    private HttpClient client;

    private HttpClientServiceFactory() {
        init();
    }

    public HttpClientService createService() {
        return new HttpClientService(this);
    }

    public static HttpClientServiceFactory getInstance() {
        return httpClientServiceFactory;
    }


    private void init() {
        // The file is looked up on the classpath visible to the thread that first triggers loading
        // of this class.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        InputStream in = loader.getResourceAsStream(PROPERTIES_NAME);

        if (in != null) {
            Properties prop = new Properties();

            try {
                prop.load(in);

                this.socketMaxConnections = getIntProperty(prop, S_MAX_CONNS, DEFAULT_SOCKET_MAX_CONNECTIONS);
                this.socketMaxConnectinosPerHost = getIntProperty(prop, S_MAX_CONNS_PER_HOST, DEFAULT_SOCKET_MAX_CONNECTIONS_PER_HOST);
                this.socketTimeout = getIntProperty(prop, S_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
                this.socketRequestRetryEnable = getBooleanProperty(prop, S_REQ_RETRY, DEFAULT_SOCKET_REQUEST_RETRY);
                this.socketRequestRetryCount = getIntProperty(prop, S_REQ_RE_CNT, DEFAULT_SOCKET_RETRY_COUNT);

            } catch (IOException e) {
                Logger.errorProc(e);
                setDefault();
            } finally {
                Util.release(in);
            }
        } else {
            setDefault();
        }

        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

        HttpConnectionManagerParams connectionManagerParam = connectionManager.getParams();
        // The timeout is in milliseconds, so the default of 10000 is a ten-second socket read
        // wait.
        connectionManagerParam.setSoTimeout(this.socketTimeout);
        connectionManagerParam.setMaxTotalConnections(this.socketMaxConnections);
        // ANY_HOST_CONFIGURATION makes the per-host cap apply to every host. With the defaults,
        // that means at most 5 connections to one host and 20 overall.
        connectionManagerParam.setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, this.socketMaxConnectinosPerHost);
        // Stale checking tests a pooled connection before reuse, so a connection the server closed
        // while idle is not handed to a request.
        connectionManagerParam.setStaleCheckingEnabled(true);

        this.client = new HttpClient(connectionManager);
    }

    private void setDefault() {
        this.socketMaxConnections = DEFAULT_SOCKET_MAX_CONNECTIONS;
        this.socketMaxConnectinosPerHost = DEFAULT_SOCKET_MAX_CONNECTIONS_PER_HOST;
        this.socketTimeout = DEFAULT_SOCKET_TIMEOUT;
        this.socketRequestRetryEnable = DEFAULT_SOCKET_REQUEST_RETRY;
        this.socketRequestRetryCount = DEFAULT_SOCKET_RETRY_COUNT;
    }

    /**
     * Passing the default's text as the getProperty fallback makes a missing key parse back to the
     * default. An empty or non-numeric value also returns the default; for example, s_timeout=abc
     * gives 10000.
     */
    private int getIntProperty(Properties prop, String name, int defaultValue) {
        String value = prop.getProperty(name, String.valueOf(defaultValue));
        if (value == null || "".equals(value)) return defaultValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }

    }

    /**
     * Accepts true or false in any case, so TRUE gives true. Any other text, such as yes, returns
     * the default.
     */
    private boolean getBooleanProperty(Properties prop, String name, boolean defaultValue) {
       String value = prop.getProperty(name, String.valueOf(defaultValue));
        if (value == null || "".equals(value)) return defaultValue;

        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;

        return defaultValue;
    }

    /**
     * These protected getters are readable by HttpClientService in the same package, which calls
     * the retry pair and getClient.
     */
    protected int getSocketMaxConnections() {
        return this.socketMaxConnections;
    }

    protected int getSocketMaxConnectinosPerHost() {
        return this.socketMaxConnectinosPerHost;
    }

    protected int getSocketTimeout() {
        return this.socketTimeout;
    }

    protected boolean isSocketRequestRetryEnable() {
        return this.socketRequestRetryEnable;
    }

    protected int getSocketRequestRetryCount() {
        return this.socketRequestRetryCount;
    }

    /**
     * The single shared client, backed by the multi-threaded manager so that many services can use
     * it at once.
     */
    protected HttpClient getClient() {
        return this.client;
    }
}
