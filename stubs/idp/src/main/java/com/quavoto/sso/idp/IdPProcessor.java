// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.process.SAMLAbstractProcessor;

import javax.servlet.http.HttpServletResponse;

/**
 * Base of the identity-provider stand-in's processors. SAMLAbstractProcessor has decoded the
 * message and verified any signature on it with the sender's key from the metadata; a
 * ProtocolException, thrown there or by doSAMLProcess, is answered to the sender with its status.
 */
public abstract class IdPProcessor extends SAMLAbstractProcessor {

	/**
	 * Answers the received message: Success for a null code, otherwise that error status.
	 */
	protected abstract void reply(ProtocolStatusCode code) throws ProtocolException, HttpException;

	protected void handle(ProtocolException protocolException) throws HttpException {
		Logger.warnProc("Answered with " + protocolException.getStatusCode().getStatusDetail());
		try {
			reply(protocolException.getStatusCode());
		} catch (ProtocolException e) {
			throw new HttpException(e);
		}
	}

	/**
	 * The received message when it is of the given type; anything else is answered 400.
	 */
	protected SAMLObject getMessage(Class type) throws HttpException {
		SAMLObject message = getSAMLRequest().getReqSAMLObj();
		if (!type.isInstance(message)) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, new SAMLParseException(type.getName() + " expected"));
		}
		return message;
	}

	/**
	 * The service provider that sent the message, by its Issuer.
	 */
	protected SPDescriptor getSPDescriptor() throws HttpException {
		String spID = getSPID(getSAMLRequest().getReqSAMLObj());
		SPDescriptor spDescriptor = DescriptorFactory.getSPDescriptor(spID);
		if (spDescriptor == null) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, new SAMLParseException("Unknown Provider : " + spID));
		}
		return spDescriptor;
	}

	/**
	 * Requester / RequestDenied with the detail.
	 */
	protected ProtocolException denied(String detail) {
		return new ProtocolException(new ProtocolStatusCode(IdP.REQUESTER, IdP.REQUEST_DENIED, detail), null);
	}

	/**
	 * Whether the metadata asks for signed requests from the service provider.
	 */
	protected boolean requireSigned(SPDescriptor spDescriptor) {
		return DescriptorFactory.getIDPDescriptor().isAuthnRequestsSigned() || spDescriptor.isAuthnRequestsSigned();
	}
}
