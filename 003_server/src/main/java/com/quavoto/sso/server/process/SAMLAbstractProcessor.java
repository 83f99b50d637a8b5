/*
 * Checks the signatures on an incoming SAML request once, then passes control to the subclass's
 * doSAMLProcess. A ProtocolException from either stage goes to the subclass's handle. The public
 * key comes from the IDP descriptor when the message is metadata (EntitiesDescriptor), and
 * otherwise from the descriptor found by the issuer's SP ID. SimpleSign checking applies only to
 * the two SimpleSign bindings, and XML signature checking only when the object carries a
 * Signature. checkVersion compares the message's declared version with "2.0" for subclasses that
 * call it.
 */
package com.quavoto.sso.server.process;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.SignableSAMLObject;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.metadata.EntitiesDescriptor;
import com.quavoto.sso.saml.protocol.RequestAbstractType;
import com.quavoto.sso.saml.protocol.StatusResponseType;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.Target;
import com.quavoto.sso.server.conf.AbstractDescriptor;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.util.SimpleSignVerifier;

import java.security.PublicKey;

/**
 * 
 * SAMLProcessor Abstract
 * 
 *
 */
public abstract class SAMLAbstractProcessor extends SAMLProcessor
{

    protected SAMLAbstractProcessor() {
    }

    /**
     * samlProcess
     * 
     * Simple sign verify <br>
     * XML signature verify <br>
     * 
     * @throws HttpException
     */
    protected void samlProcess() throws HttpException {

        Logger.debugProc("SAMLProcessor " + getClass().getName() + " entered");

        // With a null request, verification is skipped and only doSAMLProcess runs.
        SAMLRequest samlRequest = getSAMLRequest();

        // A request already marked verified is not checked again.
        if (samlRequest != null && !samlRequest.isSignVerified()) {

            try {

                boolean reqSimpleSignVerify = requireSimpleSignVerify(samlRequest);

                Logger.debugProc("Require SimpleSignVerify : " + reqSimpleSignVerify);

                boolean reqSignatureVerify = requireSignatureVerify(samlRequest);

                Logger.debugProc("Require SignatureVerify : " + reqSignatureVerify);

                // If neither check is needed, the request is still marked verified below.
                if (reqSimpleSignVerify || reqSignatureVerify) {

                    SAMLObject samlObject = samlRequest.getReqSAMLObj();

                    AbstractDescriptor descriptor = null;

                    // Metadata messages are checked against the IDP's own descriptor, not against
                    // an issuer lookup.
                    if (EntitiesDescriptor.QNAME.equals(samlObject.getQName())) {

                        descriptor = DescriptorFactory.getIDPDescriptor();

                        if (descriptor != null) {

                            if (reqSimpleSignVerify) {

                                simpleSignVerify(samlRequest, descriptor);
                            }

                            if (reqSignatureVerify) {

                                signatureVerify(samlRequest, descriptor);
                            }
                        }
                        else {

                            // Both checks are skipped in this case, and the request is still
                            // marked verified.
                            Logger.warnProc("SAML Metadata Not Initialized. First Config Metadata. XML Signature Verify Skip.");
                        }
                    }
                    else {

                        String spId = getSPID(samlObject);

                        if (spId == null) {

                            Logger.errorProc("SP Id missing");

                            // HttpException is not caught here, so a missing issuer leaves
                            // samlProcess without handle being called.
                            throw new HttpException("Issuer missing");
                        }

                        // Both the IDP and the SP descriptors are searched, and null means the
                        // issuer is not configured.
                        descriptor = getAbstractDescriptor(spId);

                        if (descriptor == null) {

                            Logger.errorProc("Unknown Provider : " + spId);

                            throw new HttpException("Unknown Provider : " + spId);
                        }

                        // The SimpleSign check runs first, and any failure throws, so the XML
                        // signature check is never reached.
                        if (reqSimpleSignVerify) {

                            simpleSignVerify(samlRequest, descriptor);
                        }

                        if (reqSignatureVerify) {

                            signatureVerify(samlRequest, descriptor);
                        }
                    }
                }

                // Reached only when every required check passed, or when the metadata case skipped
                // them.
                samlRequest.setSignVerified(true);
            }
            catch (ProtocolException e) {

                // After a failed check, handle reports the error and doSAMLProcess is not run.
                handle(e);

                return;
            }
        }

        try {

            doSAMLProcess();
        }
        catch (ProtocolException e) {

            handle(e);

            return;
        }
    }

    /**
     * Returns 0 for a null request or for an object type that has no version, so checkVersion lets
     * these pass.
     */
    private int compareMessageVersion(SAMLRequest samlRequest) {

        if (samlRequest == null) return 0;

        SAMLObject samlObj = samlRequest.getReqSAMLObj();
        String msgVer = null;

        if (samlObj instanceof RequestAbstractType) {

            msgVer = ((RequestAbstractType)samlObj).getVersion();
        }
        else if (samlObj instanceof StatusResponseType) {

            msgVer = ((StatusResponseType)samlObj).getVersion();
        }
        else if (samlObj instanceof Assertion) {

            msgVer = ((Assertion)samlObj).getVersion();
        }
        else return 0;

        // This is a plain string comparison: "2.0" against "1.1" is positive (too low), and "2.0"
        // against "3.0" is negative (too high).
        return "2.0".compareTo(msgVer);
    }

    protected void checkVersion(String errorURL, SAMLRequest samlRequest) throws ProtocolException {
        int compare = compareMessageVersion(samlRequest);

        if (compare == 0) return;

        // A positive result means the message's version sorts below "2.0".
        if (compare > 0) {

            throw new ProtocolException(
                    new ProtocolStatusCode(
                            "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch",
                            "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow"),
                    new Target(errorURL));
        }
        else {

            throw new ProtocolException(
                    new ProtocolStatusCode(
                            "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch",
                            "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh"),
                    new Target(errorURL));
        }
    }

    protected AbstractDescriptor getAbstractDescriptor(String issuerID) {

        IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();

        // The IDP is matched first, so an issuer ID equal to the IDP's ID always returns the IDP
        // descriptor; any other ID goes to the SP lookup, which may return null.
        if (idpDescriptor != null && idpDescriptor.getID().equals(issuerID)) return idpDescriptor;

        return DescriptorFactory.getSPDescriptor(issuerID);
    }

    /**
     * Simple sign verify require
     * 
     * @param samlRequest
     * @return
     */
    protected boolean requireSimpleSignVerify(SAMLRequest samlRequest) {

        if (samlRequest == null) return false;

        String bindingURI = samlRequest.getBindingURI();

        // Any other binding, null included, needs no SimpleSign check.
        if (!"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign".equals(bindingURI) &&
            !"urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE-SimpleSign".equals(bindingURI)) return false;

        return true;
    }

    /**
     * simpleSignVerify
     * 
     * @param samlRequest
     * @param descriptor
     * @throws ProtocolException
     * @throws HttpException
     */
    protected void simpleSignVerify(SAMLRequest samlRequest, AbstractDescriptor descriptor)
            throws ProtocolException, HttpException {

        PublicKey publicKey = descriptor.getPublicKey();

        // The verifier gets the whole request and checks it with the issuer's public key.
        SimpleSignVerifier simpleSignVerifier = new SimpleSignVerifier(samlRequest);

        boolean verify = simpleSignVerifier.verify(publicKey);

        if (!verify) {

            Logger.errorProc("Simple Sign Verify Fail");

            // The failure carries Requester/RequestDenied status codes and the descriptor's error
            // URL, so handle can send the error back to the partner's error address.
            throw new ProtocolException(
                    new ProtocolStatusCode(
                            "urn:oasis:names:tc:SAML:2.0:status:Requester",
                            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
                            "Simple Sign Verify Fail"),
                    new Target(descriptor.getErrorURL()));
        }
    }

    /**
     * Signature verify require
     * 
     * @param samlRequest
     * @return
     */
    protected boolean requireSignatureVerify(SAMLRequest samlRequest) {

        if (samlRequest == null) return false;

        SAMLObject samlObject = samlRequest.getReqSAMLObj();

        Signature signature = null;

        // Objects that cannot be signed, and signable objects with no Signature, both return
        // false.
        if (samlObject instanceof SignableSAMLObject) {

            signature = ((SignableSAMLObject)samlObject).getSignature();

            if (signature != null) return true;

            return false;
        }

        return false;
    }

    /**
     * signatureVerify
     * 
     * @param samlRequest
     * @param descriptor
     * @throws ProtocolException
     * @throws HttpException
     */
    protected void signatureVerify(SAMLRequest samlRequest, AbstractDescriptor descriptor)
            throws ProtocolException, HttpException {

        SAMLObject samlObject = samlRequest.getReqSAMLObj();

        // Depends on requireSignatureVerify having returned true, which guarantees a signable
        // object with a non-null Signature.
        Signature signature = ((SignableSAMLObject)samlObject).getSignature();

        PublicKey publicKey = descriptor.getPublicKey();

        // A missing key is only logged, and the result then depends on how Signature.verify treats
        // a null key.
        if (publicKey == null) Logger.warnProc("Public Key is null");

        try {

            boolean verify = signature.verify(publicKey);

            if (!verify) {

                Logger.errorProc("Root Message Signature Verify Fail");

                throw new ProtocolException(
                        new ProtocolStatusCode(
                                "urn:oasis:names:tc:SAML:2.0:status:Requester",
                                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
                                "Root Message Signature Verify Fail"),
                        new Target(descriptor.getErrorURL()));
            }
        }
        catch (SAMLParseException e) {

            // A parse error during verification gives the same status and error URL as a signature
            // that does not match.
            Logger.errorProc("Root Message Signature Verify Fail");

            throw new ProtocolException(
                    new ProtocolStatusCode(
                            "urn:oasis:names:tc:SAML:2.0:status:Requester",
                            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied",
                            "Root Message Signature Verify Fail"),
                    new Target(descriptor.getErrorURL()));
        }
    }

    /**
     * SAML Process
     * 
     * @throws ProtocolException
     * @throws HttpException
     */
    protected abstract void doSAMLProcess() throws ProtocolException, HttpException;

    /**
     * Protocol Exception 처리
     * 
     * @param protocolException
     * @throws HttpException
     */
    protected abstract void handle(ProtocolException protocolException) throws HttpException;
}
