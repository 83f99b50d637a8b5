// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.protocol.ManageNameIDResponse;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.process.SAMLRequest;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import javax.servlet.http.HttpSession;

/**
 * ManageNameIDService over HTTP-POST and SOAP: a signed ManageNameIDRequest changes, creates or
 * terminates the IdP's record of the name ID and is answered with a ManageNameIDResponse, to the
 * SP's ManageNameIDService ResponseLocation or, over SOAP, in the HTTP body. A
 * ManageNameIDResponse, the SP's answer to a request sent from the IdP's page, makes that change
 * when it is Success and is shown on the page.
 */
public class IdPNIMProcessor extends IdPProcessor {

	/** Session attribute: name ID and new name ID (null to terminate) of the request the page sent. */
	public static final String PENDING = "idp.nim.pending";

	private static final String SOAP = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";

	protected void doSAMLProcess() throws ProtocolException, HttpException {
		SAMLObject message = getSAMLRequest().getReqSAMLObj();
		if (message instanceof ManageNameIDResponse) {
			answered((ManageNameIDResponse) message);
			return;
		}

		ManageNameIDRequest nimRequest = (ManageNameIDRequest) getMessage(ManageNameIDRequest.class);
		if (nimRequest.getSignature() == null) {
			throw denied("ManageNameIDRequest Must Signed");
		}
		String nameID = IdP.getData(nimRequest.getNameID(), nimRequest.getEncryptedID());
		String newID = IdP.getData(nimRequest.getNewID(), nimRequest.getNewEncryptedID());
		if (nimRequest.getTerminate() != null) {
			IdP.terminateNameID(nameID);
		} else if (newID != null) {
			IdP.changeNameID(nameID, newID);
		} else {
			throw new ProtocolException(new ProtocolStatusCode(IdP.REQUESTER,
					"urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue", "New NameID Not Found"), null);
		}
		reply(null);
	}

	protected void reply(ProtocolStatusCode code) throws ProtocolException, HttpException {
		SAMLRequest samlRequest = getSAMLRequest();
		ManageNameIDResponse nimResponse = new ManageNameIDResponse();
		nimResponse.setID(SAMLEnvUtil.createID());
		nimResponse.setInResponseTo(((ManageNameIDRequest) samlRequest.getReqSAMLObj()).getID());
		nimResponse.setIssueInstant(DateTimeUtil.getDateAndTime());
		nimResponse.setIssuer(IdP.createIssuer());
		nimResponse.setStatus(IdP.createStatus(code));
		String binding = samlRequest.getBindingURI();
		// over SOAP the answer is the HTTP body; the front channel goes back by the request's binding
		String location = SOAP.equals(binding) ? null : getSPDescriptor().getManageNameIDService(binding).getResponseLocation();
		IdP.send(binding, nimResponse, samlRequest.getReqRelayState(), location, getResponse());
	}

	private void answered(ManageNameIDResponse nimResponse) throws HttpException {
		HttpSession session = getRequest().getSession();
		String[] pending = (String[]) session.getAttribute(PENDING);
		session.removeAttribute(PENDING);
		Status status = nimResponse.getStatus();
		if (pending != null && IdP.SUCCESS.equals(status.getStatusCode().getValue())) {
			if (pending[1] == null) {
				IdP.terminateNameID(pending[0]);
			} else {
				IdP.changeNameID(pending[0], pending[1]);
			}
		}
		IdP.showResult(getRequest(), getResponse(), "Name ID change at " + getSPID(nimResponse) + " : " + IdP.toString(status));
	}
}
