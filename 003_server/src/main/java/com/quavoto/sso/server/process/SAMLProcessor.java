/*
 * Decodes the SAML message carried by an HTTP request and stores it on the request before a
 * subclass handles it. doProcess picks SOAP, query-parameter (GET) or form (POST) decoding from
 * the SOAPAction header and the HTTP method. Each path fills a SAMLRequest with the decoded bytes,
 * the parsed object, a binding URI, and any relay state or signature. I/O failures are recorded on
 * the SAMLRequest instead of being thrown, while parse errors and other throwables become
 * HttpException. The getSPID overloads read an identifier from the parsed object's provider name
 * or Issuer.
 */
package com.quavoto.sso.server.process;

import com.quavoto.com.io.BASE64;
import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.process.AbstractProcessor;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.Util;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.protocol.AuthnRequest;
import com.quavoto.sso.saml.protocol.RequestAbstractType;
import com.quavoto.sso.saml.protocol.StatusResponseType;
import com.quavoto.sso.saml.soap.Body;
import com.quavoto.sso.saml.soap.Envelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Subclasses implement samlProcess and read the decoded message through getSAMLRequest, which
 * doProcess fills before calling it.
 */
public abstract class SAMLProcessor extends AbstractProcessor
{
    /**
     * The request attribute lets every processor run within the same servlet request share one
     * decoded message; the key here must match the one read by getSAMLRequest.
     */
    protected void setSAMLRequest(SAMLRequest samlRequest)
    {
        request.setAttribute("com.quavoto.sso.server.samlrequest", samlRequest);
    }

    protected SAMLRequest getSAMLRequest()
    {
        return (SAMLRequest)request.getAttribute("com.quavoto.sso.server.samlrequest");
    }

    protected void doProcess() throws HttpException
    {
        HttpServletRequest request = this.getRequest();
        SAMLRequest samlRequest = this.getSAMLRequest();

        // Decoding runs only when no earlier processor stored a result, so the message is parsed
        // at most once per request.
        if(samlRequest == null)
        {
            samlRequest = new SAMLRequest();

            String soapAction = request.getHeader("SOAPAction");
            String httpMethod = request.getMethod();

            try
            {
                // The SOAP test comes first, so a POST whose SOAPAction starts with this prefix
                // goes to processSOAP and not to processPost.
                if(Asserter.isNotNullAndNotEmpty(soapAction) && soapAction.startsWith("http://www.oasis-open.org/committees/security"))
                {
                    Logger.debugProc("Request SOAP");
                    this.processSOAP(samlRequest);
                }
                else if("GET".equalsIgnoreCase(httpMethod))
                {
                     Logger.debugProc("Request GET");
                    this.processGet(samlRequest);
                }
                else if("POST".equalsIgnoreCase(httpMethod))
                {
                    Logger.debugProc("Request POST");
                    this.processPost(samlRequest);
                }
                else
                {
                    // Any other method, such as HEAD or PUT, falls back to reading query
                    // parameters as GET does.
                    Logger.debugProc("Default GET");
                    this.processGet(samlRequest);
                }

                // The message is turned into text only when debug logging is on, using the
                // platform default charset; when no message was found the bytes are null and an
                // empty string is logged.
                if(Logger.isProcDebug())
                {
                    byte[] requestSAMLMessage = samlRequest.getReqSAML();
                    String samlMsgString = null;

                    if(requestSAMLMessage == null)
                    {
                        samlMsgString = "";
                    }
                    else
                    {
                        samlMsgString = new String(requestSAMLMessage);
                    }

                    Logger.debugProc(new StringBuffer("SAML Message : \n").append(samlMsgString).toString());
                }
                // The result is stored even when a path called setException or found no message,
                // so samlProcess must check getException and the stored object itself.
                setSAMLRequest(samlRequest);
            }
            catch(SAMLParseException e)
            {
                // SAML 메시지를 DOM Parsing 하던 중 에러가 있는 경우 처리하는 부분
                e.printStackTrace();
                throw new HttpException(e);
            }
            catch(Throwable t)
            {
                // 기타 예외사항
                Logger.errorProc(t);
                // Anything else, including a ClassCastException from an unexpected SOAP root, is
                // logged and wrapped, and samlProcess is then not reached.
                throw new HttpException(t);
            }
        }

        // Runs both after fresh decoding and when an earlier processor's result is reused.
        samlProcess();
    }

    protected abstract void samlProcess() throws HttpException;

    /**
     * Reads the whole body into memory in 128-byte chunks and parses it as a SOAP Envelope. The
     * full envelope bytes become reqSAML, but only the SAML object inside the Body becomes
     * reqSAMLObj.
     */
    private void processSOAP(SAMLRequest samlRequest) throws SAMLParseException
    {
        HttpServletRequest request = this.getRequest();
        try
        {
            ServletInputStream in = request.getInputStream();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];

            int size;
            while((size = in.read(buffer)) > -1)
            {
                out.write(buffer, 0, size);
            }

            byte[] samlMessage = out.toByteArray();

            SAMLObjectFactory samlObjectFactory = new SAMLObjectFactory();
            Envelope envelopeObject = (Envelope)samlObjectFactory.getSAMLObject(samlMessage);
            Body soapBody = envelopeObject.getBody();

            SAMLObject samlObject = soapBody.getSAMLObject();

            // The binding and fields are set only after parsing succeeds, so a parse failure
            // leaves samlRequest empty.
            samlRequest.setBindingURI("urn:oasis:names:tc:SAML:2.0:bindings:SOAP");
            samlRequest.setReqSAML(samlMessage);
            samlRequest.setReqSAMLObj(samlObject);
        }
        catch(IOException e)
        {
            Logger.errorProc(e);
            samlRequest.setException(e);
        }
    }

    private void processGet(SAMLRequest samlRequest) throws SAMLParseException
    {
        HttpServletRequest request = this.getRequest();

        String samlEncoding = request.getParameter("SAMLEncoding");
        String samlRequestParam = request.getParameter("SAMLRequest");
        // A missing or blank SAMLRequest parameter falls back to SAMLResponse, so requests and
        // responses share this path.
        if((samlRequestParam == null) || ("".equals(samlRequestParam.trim())))
        {
            samlRequestParam = request.getParameter("SAMLResponse");
        }
        String relayState = request.getParameter("RelayState");

        // Relay state is recorded before the empty-message check, so it is kept even when no SAML
        // message is present.
        if(relayState != null)
        {
            samlRequest.setReqRelayState(relayState);
        }

        if(Asserter.isNullOrEmpty(samlRequestParam))
        {
            // Returns with no bytes, object, binding or exception set.
            return;
        }

        SAMLObjectFactory samlObjectFactory = new SAMLObjectFactory();
        SAMLObject samlObject = null;


        // An explicit HTTP-Redirect encoding value means the parameter is only base64-decoded and
        // never inflated.
        if("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect".equals(samlEncoding))
        {
            try
            {
                byte[] base64decodedMessage = this.base64decode(samlRequestParam);
                samlRequest.setReqSAML(base64decodedMessage);
                samlRequest.setBindingURI("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");

                samlObject = samlObjectFactory.getSAMLObject(base64decodedMessage);
                samlRequest.setReqSAMLObj(samlObject);

                Logger.debugProc("binding : urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
            }
            catch(IOException e)
            {
                Logger.errorProc(e);
                samlRequest.setException(e);
            }
        }
        else if(Asserter.isNullOrEmpty(samlEncoding)
                || "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE".equals(samlEncoding)
                || "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign".equals(samlEncoding))
        {
            // A missing or empty SAMLEncoding takes this branch. Any unlisted encoding value
            // matches neither branch and leaves samlRequest without a message or binding.
            String signAlgorithm = request.getParameter("SigAlg");
            String signatureValue = request.getParameter("Signature");

            try
            {
                byte[] base64decodedMessage = this.base64decode(samlRequestParam);
                
                byte[] inflatedMessage = this.inflate(base64decodedMessage);

                // inflate returns null only when both raw-deflate and zlib decoding fail.
                if(inflatedMessage == null)
                {
                    throw new SAMLParseException("Inflate Fail");
                }

                samlRequest.setReqSAML(inflatedMessage);

                samlObject = samlObjectFactory.getSAMLObject(inflatedMessage);
                samlRequest.setReqSAMLObj(samlObject);

                // Unlike processPost, these values are not trimmed, so a whitespace-only SigAlg
                // and Signature still select the SimpleSign binding. The signature is only decoded
                // here and signVerified is left untouched.
                if(signAlgorithm != null && (!"".equals(signAlgorithm))
                        && signatureValue != null && (!"".equals(signatureValue)))
                {
                    samlRequest.setReqSignAlg(signAlgorithm);

                    byte[] decodedSignatureValue = this.base64decode(signatureValue);
                    samlRequest.setReqSignValue(decodedSignatureValue);
                    samlRequest.setBindingURI("urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign");
                    Logger.debugProc("binding : urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign");
                }
                else
                {
                    samlRequest.setBindingURI("urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE");
                    Logger.debugProc("binding : urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE");
                }
            }
            catch(IOException e)
            {
                Logger.errorProc(e);
                samlRequest.setException(e);
            }
        }
    }


    /**
     * Handles form posts, where the message is base64-decoded but never inflated. Unlike
     * processGet, relay state is recorded only when a message is present.
     */
    private void processPost(SAMLRequest samlRequest) throws SAMLParseException
    {
        HttpServletRequest request = this.getRequest();

        String samlReqStr = request.getParameter("SAMLRequest");
        if((samlReqStr == null) || ("".equals(samlReqStr.trim())))
        {
            samlReqStr = request.getParameter("SAMLResponse");
        }
        
        if((samlReqStr == null) || ("".equals(samlReqStr.trim())))
        {
            return;
        }

        String relayState = request.getParameter("RelayState");
        String signAlgorithm = request.getParameter("SigAlg");
        String signatureValue = request.getParameter("Signature");

        try
        {
            byte[] decodedSAMLMessage = this.base64decode(samlReqStr);
            samlRequest.setReqSAML(decodedSAMLMessage);

            if(relayState != null)
            {
                samlRequest.setReqRelayState(relayState);
            }

            SAMLObjectFactory samlObjectFactory = new SAMLObjectFactory();
            SAMLObject samlObject = samlObjectFactory.getSAMLObject(decodedSAMLMessage);
            samlRequest.setReqSAMLObj(samlObject);

            // Both SigAlg and Signature must be non-blank after trimming for the SimpleSign
            // binding to be chosen; otherwise plain HTTP-POST is used.
            if(signAlgorithm != null && (!"".equals(signAlgorithm.trim()))
                    && signatureValue != null && (!"".equals(signatureValue.trim())))
            {
                samlRequest.setReqSignAlg(signAlgorithm);
                byte[] signatureByte = this.base64decode(signatureValue);
                samlRequest.setReqSignValue(signatureByte);
                samlRequest.setBindingURI("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign");
                Logger.debugProc("binding : urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign");
            }
            else
            {
                samlRequest.setBindingURI("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
                Logger.debugProc("binding : urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            }
        }
        catch(IOException e)
        {
            Logger.errorProc(e);
            samlRequest.setException(e);
        }
        return;
    }



    protected byte[] base64decode(String data) throws IOException
    {
        BASE64 base64 = new BASE64();
        return base64.decode(data);
    }

    /**
     * Tries raw deflate without a zlib header first (Inflater with nowrap true). On
     * DataFormatException it retries the same bytes as zlib-wrapped data through
     * InflaterInputStream. The first loop stops as soon as inflate yields zero bytes.
     */
    protected byte[] inflate(byte[] data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int inflate_buffer_size = 128;

        Inflater inflater = new Inflater(true);
        try
        {
            inflater.setInput(data);

            byte[] buffer = new byte[inflate_buffer_size];

            int inflated;
            while((inflated = inflater.inflate(buffer)) > 0)
            {
                out.write(buffer, 0, inflated);
            }

            // end frees the inflater's native memory on the success path; the catch block frees it
            // before retrying.
            inflater.end();

            return out.toByteArray();
        }
        catch(DataFormatException e)
        {
            inflater.end();
            // Data가 inflate로 되어 있지 않을 때 처리
            InflaterInputStream iis = null;
            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                // reset drops any partial output written by the failed raw-deflate attempt before
                // the zlib retry.
                out.reset();

                iis = new InflaterInputStream(bais);
                byte[] buf = new byte[1024];

                for(int count = iis.read(buf); count != -1; count = iis.read(buf))
                {
                    out.write(buf, 0, count);
                }

                iis.close();

                return out.toByteArray();
            }
            catch(IOException e1)
            {
                Logger.errorProc(e1);
                // A null return tells processGet that both attempts failed, and processGet then
                // throws SAMLParseException.
                return null;
            }
            finally
            {
                // Closes the stream on the failure path, where the close call inside try was
                // skipped.
                Util.release(iis);
            }
        }
    }

    /**
     * Returns null for a null argument, for any type other than the four checked, and when no
     * Issuer is present. AuthnRequest is tested first so that its ProviderName takes precedence
     * over its Issuer.
     */
    protected String getSPID(SAMLObject samlObject)
    {
        if(samlObject == null)
        {
            return null;
        }

        if(samlObject instanceof AuthnRequest)
        {
            return getSPID((AuthnRequest)samlObject);
        }

        Issuer issuer = null;
        if(samlObject instanceof RequestAbstractType)
        {
            issuer = ((RequestAbstractType)samlObject).getIssuer();
        }
        else if(samlObject instanceof StatusResponseType)
        {
            issuer = ((StatusResponseType)samlObject).getIssuer();
        }
        else if(samlObject instanceof Assertion)
        {
            issuer = ((Assertion)samlObject).getIssuer();
        }

        if(issuer == null)
        {
            return null;
        }

        return issuer.getData();
    }

    /**
     * Prefers ProviderName and falls back to the Issuer value; the argument must be non-null or
     * getProviderName throws NullPointerException.
     */
    protected String getSPID(AuthnRequest authnReq)
    {
        String providerName = authnReq.getProviderName();
        if(providerName != null)
        {
            return providerName;
        }

        Issuer issuer = authnReq.getIssuer();
        if(issuer == null)
        {
            return null;
        }
        return issuer.getData();
    }
}
