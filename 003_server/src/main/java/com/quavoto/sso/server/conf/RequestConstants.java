/*
 * Gathers the string keys shared by request handling code: HTTP method names, the SAML message
 * parameters carried on a request, the binding attribute name, and request attribute names for the
 * current server message and SAML request.
 */
package com.quavoto.sso.server.conf;

/**
 * 
 * RequestConstants are parameter names of various request.
 *
 */
public interface RequestConstants {

    // Method
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    // ProtocolMessage
    public static final String SAML_ENCODING_PARAM = "SAMLEncoding";
    public static final String SAML_REQUEST_PARAM = "SAMLRequest";
    public static final String SAML_RESPONSE_PARAM = "SAMLResponse";
    public static final String RELAY_STATE_PARAM = "RelayState";
    public static final String SIGNATURE_ALGORITHM_PARAM = "SigAlg";
    public static final String SIGNATURE_PARAM = "Signature";

    // BindingRequestAttributes
    public static final String BINDING_URI = "BindingURI";

    // GlobalRequestAttributes
    public static final String GLOBAL_SERVER_MESSAGE = "com.quavoto.sso.server.message";
    /**
     * The global attribute names carry a package-style prefix, which keeps them apart from the
     * short parameter names above when both are stored on one request.
     */
    public static final String GLOBAL_SAML_REQUEST = "com.quavoto.sso.server.samlrequest";

}
