// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.core.Advice;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.protocol.RememberMe;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;

import java.util.Iterator;

/**
 * AuthAssertionService (399) and IDFederationService (370): the service provider vouches for its
 * user with a signed Assertion. Its subject, decrypted where encrypted, gets an IdP session and a
 * Response as from the SingleSignOnService, remembered when the Assertion's Advice carries
 * RememberMe.
 */
public class IdPAssertionProcessor extends IdPProcessor {

	private String user;

	private boolean remember;

	protected void doSAMLProcess() throws ProtocolException, HttpException {
		Assertion assertion = (Assertion) getMessage(Assertion.class);
		if (requireSigned(getSPDescriptor()) && assertion.getSignature() == null) {
			throw denied("Assertion Must Signed");
		}

		Subject subject = assertion.getSubject();
		user = IdP.getData(subject.getNameID(), subject.getEncryptedID());
		Advice advice = assertion.getAdvice();
		if (advice != null) {
			Iterator others = advice.getOthers().iterator();
			while (others.hasNext()) {
				remember |= others.next() instanceof RememberMe;
			}
		}
		getRequest().getSession().setAttribute(IdP.USER, user);
		reply(null);
	}

	protected void reply(ProtocolStatusCode code) throws ProtocolException, HttpException {
		String assertionID = ((Assertion) getSAMLRequest().getReqSAMLObj()).getID();
		IdP.sendResponse(getSPDescriptor(), assertionID, user, remember, code, getSAMLRequest().getReqRelayState(), getResponse());
	}
}
