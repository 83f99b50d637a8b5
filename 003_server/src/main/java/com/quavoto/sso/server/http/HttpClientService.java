/*
 * Builds and sends one GET or POST request through the shared pooled client from
 * HttpClientServiceFactory, and returns the status, body text and response headers as a Response.
 * Callers chain setHeader and addParam, may set the content type and charset, and then call a do
 * method. Each do method creates a fresh method object and applies the retry policy, Content-Type,
 * headers, and then a query string, form body or raw body before running executeMethod. The header
 * and parameter lists live on the instance and are never cleared, so reusing one service resends
 * everything added before.
 */
package com.quavoto.sso.server.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpClientService {

    public static final String DEFAULT_CONTENTS_TYPE = "application/x-www-form-urlencoded";
    public static final String DEFAULT_CHARSET = "UTF-8";

    private HttpClientServiceFactory serviceFactory;

    /**
     * Both lists are created on the first add, so null means nothing was added. They hold Header
     * and NameValuePair objects in insertion order.
     */
    private List headers = null;
    private List params = null;
    private String contentType = DEFAULT_CONTENTS_TYPE;
    /**
     * Used both to encode request bodies and in the charset part of the Content-Type header, which
     * keeps the two in agreement.
     */
    private String charset = DEFAULT_CHARSET;

    HttpClientService(HttpClientServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    /**
     * Appends rather than replaces: calling this twice with the same name sends the header twice.
     * Returns this for chaining.
     */
    public HttpClientService setHeader(String name, String value) {
        if (this.headers == null) {
            this.headers = new ArrayList();
        }
        Header header = new Header(name, value);
        this.headers.add(header);
        return this;
    }

    /**
     * Parameters become the query string for doGet and the form body for doPost(url). The two
     * doPost overloads that take a body ignore them.
     */
    public HttpClientService addParam(String name, String value) {
        if (this.params == null) {
            this.params = new ArrayList();
        }
        NameValuePair nameValuePair = new NameValuePair(name, value);
        this.params.add(nameValuePair);
        return this;
    }

    /**
     * Affects only requests sent after the call, because the Content-Type header is built inside
     * each do method.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCharSet(String charSet) {
        this.charset = charSet;
    }

    public Response doGet(String url) throws HttpException, IOException {
        GetMethod method = new GetMethod(url);

        setRetryHandler(method);
        setContentType(method);
        setHeaders(method);
        setQueryString(method);

        return executeMethod(method);
    }

    public Response doPost(String url) throws HttpException, IOException {
        PostMethod method = new PostMethod(url);

        setRetryHandler(method);
        setContentType(method);
        setHeaders(method);
        setParam(method);

        return executeMethod(method);
    }

    /**
     * Sends the string as the raw body, encoded with the current charset; requestBody must not be
     * null.
     */
    public Response doPost(String url, String requestBody) throws HttpException, IOException {
        PostMethod method = new PostMethod(url);

        setRetryHandler(method);
        setContentType(method);
        setHeaders(method);
        setRequestBody(method, requestBody);

        return executeMethod(method);
    }

    /**
     * Serialises the JSON with write into a string and sends it as the body; with a null json the
     * request goes out with no body. The content type stays form-urlencoded unless setContentType
     * was called.
     */
    public Response doPost(String url, JSONObject json) throws HttpException, IOException, JSONException {
        PostMethod method = new PostMethod(url);

        setRetryHandler(method);
        setContentType(method);
        setHeaders(method);
        if (json != null) {
            StringWriter writer = new StringWriter();
            json.write(writer);
            setRequestBody(method, writer.toString());
        }
        return executeMethod(method);
    }

    /**
     * The factory's retry count and retry-after-sent flag feed DefaultHttpMethodRetryHandler. With
     * the defaults, 0 and false, a failed request is not retried.
     */
    private void setRetryHandler(HttpMethodBase method) {
        HttpMethodParams methodParams = method.getParams();
        methodParams.setParameter(HttpMethodParams.RETRY_HANDLER,
                    new DefaultHttpMethodRetryHandler(serviceFactory.getSocketRequestRetryCount(),
                                                      serviceFactory.isSocketRequestRetryEnable()));
    }

    private void setRequestBody(PostMethod method, String requestBody) throws UnsupportedEncodingException {
        byte[] data = requestBody.getBytes(charset);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        method.setRequestEntity(new InputStreamRequestEntity(in));
    }

    /**
     * Reads the whole body into memory before returning, because the finally block hands the
     * connection back to the pool and the stream cannot be read after that. The release also runs
     * when execution or reading throws.
     */
    private Response executeMethod(HttpMethodBase method) throws HttpException, IOException {
        try {
            HttpClient client = serviceFactory.getClient();
            client.executeMethod(method);

            InputStream in = method.getResponseBodyAsStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int size = 0;
             // read returns -1 at end of stream; a zero-length read just loops again. A response
             // without a body, such as 204 or 304, has no stream and gives an empty body.
             while (in != null && (size = in.read(buffer)) > -1) {
                out.write(buffer, 0, size);
            }

            // Decoding uses the charset the response declares, else UTF-8, independent of the
            // request charset field.
            String charSet = method.getResponseCharSet();
            if (charSet == null || "".equals(charSet)) charSet = DEFAULT_CHARSET;

            String responseBody = new String(out.toByteArray(), charSet);

            Response response = new Response(method.getStatusCode(), responseBody);
            // Response reads the headers from the method here, before the finally block releases
            // it.
            response.setResponseHeader(method);

            return response;
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Always adds a Content-Type header, GET included, built from the type plus the charset. With
     * the defaults it is application/x-www-form-urlencoded; charset=UTF-8. It goes in before the
     * custom headers, so a Content-Type set through setHeader is added as a second header.
     */
    private void setContentType(HttpMethodBase method) {
        Header contentType = new Header();
        contentType.setName("Content-Type");
        contentType.setValue(new StringBuffer(String.valueOf(this.contentType)).append("; charset=").append(charset).toString());
        method.addRequestHeader(contentType);
    }

    private void setHeaders(HttpMethodBase method) {
        if (this.headers != null && this.headers.size() > 0) {
            Iterator headers = this.headers.iterator();
            while (headers.hasNext()) {
                Header header = (Header) headers.next();
                method.addRequestHeader(header);
            }
        } else {
            return;
        }
    }

    /**
     * Encodes the collected parameters as the query string; for example, addParam("a", "a") gives
     * a=a.
     */
    private void setQueryString(HttpMethodBase method) {
        if (this.params != null && this.params.size() > 0) {
            NameValuePair[] parametersBody = (NameValuePair[])this.params.toArray(new NameValuePair[0]);
            method.setQueryString(parametersBody);
        }
    }

    private void setParam(PostMethod method) {
        if (this.params != null && this.params.size() > 0) {
            NameValuePair[] parametersBody = (NameValuePair[])this.params.toArray(new NameValuePair[0]);
            method.setRequestBody(parametersBody);
        }
    }

    /**
     * Sample run: one GET with a custom User-Agent and one parameter, printing the status and the
     * body.
     */
    public static void main(String[] args) throws HttpException, IOException {

        HttpClientService service = HttpClientServiceFactory.getInstance().createService();

        service.setHeader("User-Agent", "eXSignOn");
        service.addParam("a", "a");
        Response response = service.doGet("https://www.verisign.com/");

        System.out.println(response.getStatus());
        System.out.println(response.getResponse());
    }
}
