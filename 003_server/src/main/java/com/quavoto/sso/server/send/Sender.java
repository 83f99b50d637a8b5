/*
 * Defines the two ways a binding delivers a SAMLObject. The first writes it into a servlet
 * response. The second sends it to destinationURL and returns the SAMLObject that comes back.
 */
package com.quavoto.sso.server.send;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.server.ProtocolException;

import java.security.PrivateKey;

import javax.servlet.http.HttpServletResponse;

public interface Sender {

    public void messageSend(SAMLObject samlObject, String relayState,
                            HttpServletResponse response, String destinationURL,
                            String signatureMethodURI, PrivateKey privateKey)
            throws ProtocolException, HttpException;

    public SAMLObject messageSend(SAMLObject samlObject, String relayState,
                                  String destinationURL, String signatureMethodURI,
                                  PrivateKey privateKey) throws ProtocolException,
            HttpException;

}
