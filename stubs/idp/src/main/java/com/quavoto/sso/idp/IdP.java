// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.process.HttpException;
import com.quavoto.com.process.util.Mover;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.DataConverter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLObject;
import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Attribute;
import com.quavoto.sso.saml.core.AttributeStatement;
import com.quavoto.sso.saml.core.AttributeValue;
import com.quavoto.sso.saml.core.Audience;
import com.quavoto.sso.saml.core.AudienceRestriction;
import com.quavoto.sso.saml.core.AuthnContext;
import com.quavoto.sso.saml.core.AuthnContextClassRef;
import com.quavoto.sso.saml.core.AuthnStatement;
import com.quavoto.sso.saml.core.Conditions;
import com.quavoto.sso.saml.core.EncryptedElementType;
import com.quavoto.sso.saml.core.EncryptedID;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.core.StringType;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.core.SubjectConfirmation;
import com.quavoto.sso.saml.core.SubjectConfirmationData;
import com.quavoto.sso.saml.protocol.Response;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.StatusDetail;
import com.quavoto.sso.saml.util.DateTimeUtil;
import com.quavoto.sso.server.ProtocolException;
import com.quavoto.sso.server.ProtocolStatusCode;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.IDPDescriptor;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.cont.ConfigurationConstants;
import com.quavoto.sso.server.send.SenderFactory;
import com.quavoto.sso.server.util.KeyUtil;
import com.quavoto.sso.server.util.SAMLEnvUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the identity-provider stand-in's processors and page share: its private key, its record of
 * the name IDs it gave out, and the building, signing, encrypting and sending of its messages.
 * Everything else it knows comes from the SP example's metadata in DescriptorFactory.
 */
public class IdP {

	public static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

	public static final String REQUESTER = "urn:oasis:names:tc:SAML:2.0:status:Requester";

	public static final String REQUEST_DENIED = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";

	/** Session attribute holding the signed-in user name: the IdP session. */
	public static final String USER = "idp.user";

	/** Session attribute holding the outcome the page shows once. */
	public static final String RESULT = "idp.result";

	private static PrivateKey privateKey;

	/** User name -> name ID given to the service providers, kept only where the two differ. */
	private static Map nameIDs = new Hashtable();

	private IdP() {
	}

	static void setPrivateKey(PrivateKey key) {
		privateKey = key;
	}

	/**
	 * The name ID the service providers know the user by: the user name until a name-ID request
	 * changes it.
	 */
	public static String getNameID(String user) {
		String nameID = (String) nameIDs.get(user);
		return nameID == null ? user : nameID;
	}

	/**
	 * Gives the user known by nameID the name ID newID; a null nameID creates the user newID.
	 */
	public static void changeNameID(String nameID, String newID) {
		nameIDs.put(nameID == null ? newID : getUser(nameID), newID);
	}

	/**
	 * Ends the record of nameID, so its user is known by the user name again.
	 */
	public static void terminateNameID(String nameID) {
		nameIDs.remove(getUser(nameID));
	}

	private static String getUser(String nameID) {
		Iterator entries = nameIDs.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			if (nameID.equals(entry.getValue())) {
				return (String) entry.getKey();
			}
		}
		return nameID;
	}

	public static Issuer createIssuer() {
		Issuer issuer = new Issuer();
		issuer.setData(DescriptorFactory.getIDPDescriptor().getID());
		return issuer;
	}

	public static NameID createNameID(String data) {
		NameID nameID = new NameID();
		nameID.setData(data);
		nameID.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
		return nameID;
	}

	/**
	 * Success for a null code, otherwise the code's levels and detail.
	 */
	public static Status createStatus(ProtocolStatusCode code) {
		Status status = new Status();
		StatusCode statusCode = new StatusCode();
		status.setStatusCode(statusCode);
		if (code == null) {
			statusCode.setValue(SUCCESS);
			return status;
		}
		statusCode.setValue(code.getTopLevelStatus());
		if (code.getSecondLevelStatus() != null) {
			StatusCode secondLevel = new StatusCode();
			secondLevel.setValue(code.getSecondLevelStatus());
			statusCode.setStatusCode(secondLevel);
		}
		if (code.getStatusDetail() != null) {
			StatusDetail detail = new StatusDetail();
			detail.setData(code.getStatusDetail());
			status.setStatusDetail(detail);
		}
		return status;
	}

	/**
	 * The status codes and detail as one line, for the page.
	 */
	public static String toString(Status status) {
		StatusCode statusCode = status.getStatusCode();
		StringBuffer text = new StringBuffer(statusCode.getValue());
		if (statusCode.getStatusCode() != null) {
			text.append(' ').append(statusCode.getStatusCode().getValue());
		}
		if (status.getStatusDetail() != null) {
			text.append(" (").append(status.getStatusDetail().getData()).append(')');
		}
		return text.toString();
	}

	/**
	 * An enveloped signature with the IdP's key and the signature method of its metadata.
	 */
	public static Signature createSignature() {
		IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
		Signature signature = new Signature();
		signature.setPrivateKey(privateKey);
		signature.setPublicKey(idpDescriptor.getPublicKey());
		signature.setSignatureMethod(idpDescriptor.getSignatureMethodURI());
		return signature;
	}

	public static boolean wantNameIDEncryption(SPDescriptor spDescriptor) {
		return DataConverter.toBoolean(spDescriptor.getAttribute("WantNameIDEncryption"));
	}

	/** The symmetric key the IdP shares with the service providers. */
	private static Key getSymmetricKey() throws IOException {
		IDPDescriptor idpDescriptor = DescriptorFactory.getIDPDescriptor();
		String algorithm = KeyUtil.translateJCEKeyAlgorithm(idpDescriptor.getEncrpytionAlgorithmURI());
		return KeyUtil.createSymmetricKey(idpDescriptor.getEncryptionKeyData(), algorithm);
	}

	/**
	 * Fills element so that it marshals as data encrypted with the shared key.
	 */
	public static EncryptedElementType encrypt(EncryptedElementType element, String data) throws HttpException {
		try {
			element.setDataEncryptKey(getSymmetricKey());
		} catch (IOException e) {
			throw new HttpException(e);
		}
		element.setDataEntryptAlgorithmURI(DescriptorFactory.getIDPDescriptor().getEncrpytionAlgorithmURI());
		element.setData(data);
		return element;
	}

	/**
	 * The text of the plain element, else the decrypted text of the encrypted one, else null.
	 */
	public static String getData(StringType plain, EncryptedElementType encrypted) throws ProtocolException {
		if (plain != null) {
			return plain.getData();
		}
		if (encrypted == null) {
			return null;
		}
		try {
			encrypted.setDataEncryptKey(getSymmetricKey());
			encrypted.decrypt();
			return encrypted.getData();
		} catch (Exception e) {
			Logger.errorProc(e);
			throw new ProtocolException(new ProtocolStatusCode(REQUESTER, REQUEST_DENIED, "Name ID Decrypt Fail"), null, e);
		}
	}

	/**
	 * Sends message by the binding's sender of this project, signing where the binding signs.
	 */
	public static void send(String binding, SAMLObject message, String relayState, String location,
			HttpServletResponse response) throws ProtocolException, HttpException {
		SenderFactory.getInstance().getSender(binding).messageSend(message, relayState, response, location,
				DescriptorFactory.getIDPDescriptor().getSignatureMethodURI(), privateKey);
	}

	/**
	 * Sends a Response to the SP's assertion consumer: with a code, that error status alone;
	 * without, Success and an Assertion for the user.
	 */
	public static void sendResponse(SPDescriptor spDescriptor, String inResponseTo, String user, boolean remember,
			ProtocolStatusCode code, String relayState, HttpServletResponse response) throws ProtocolException, HttpException {
		String acsLocation = spDescriptor.getAssertionConsumerServiceLocation();
		Response samlResponse = new Response();
		samlResponse.setID(SAMLEnvUtil.createID());
		samlResponse.setInResponseTo(inResponseTo);
		samlResponse.setIssueInstant(DateTimeUtil.getDateAndTime());
		samlResponse.setDestination(acsLocation);
		samlResponse.setIssuer(createIssuer());
		samlResponse.setStatus(createStatus(code));
		if (code == null) {
			samlResponse.addAssertion(createAssertion(spDescriptor, acsLocation, inResponseTo, user, remember));
		}
		send(spDescriptor.getAssertionConsumerServiceBinding(), samlResponse, relayState, acsLocation, response);
	}

	/**
	 * The Assertion for the user, signed and with its name ID encrypted as the SP's metadata asks,
	 * carrying SSO_REMEMBER_ME_TOKEN when remember is true.
	 */
	private static Assertion createAssertion(SPDescriptor spDescriptor, String acsLocation, String inResponseTo,
			String user, boolean remember) throws HttpException {
		String now = DateTimeUtil.getDateAndTime();
		Assertion assertion = new Assertion();
		assertion.setID(SAMLEnvUtil.createID());
		assertion.setIssueInstant(now);
		assertion.setIssuer(createIssuer());
		if (spDescriptor.isAssertionsSigned()) {
			assertion.setSignature(createSignature());
		}

		Subject subject = new Subject();
		assertion.setSubject(subject);
		if (wantNameIDEncryption(spDescriptor)) {
			subject.setEncryptedID((EncryptedID) encrypt(new EncryptedID(), getNameID(user)));
		} else {
			subject.setNameID(createNameID(getNameID(user)));
		}
		SubjectConfirmationData confirmationData = new SubjectConfirmationData();
		confirmationData.setRecipient(acsLocation);
		confirmationData.setInResponseTo(inResponseTo);
		confirmationData.setNotOnOrAfter(DateTimeUtil.getNotOnOrAfterDateAndTime(10));
		SubjectConfirmation confirmation = new SubjectConfirmation();
		confirmation.setMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		confirmation.setSubjectConfirmationData(confirmationData);
		subject.addSubjectConfirmation(confirmation);

		// the SP compares the audience with its AudienceRestrictionURL setting
		Audience audience = new Audience();
		audience.setURI(Asserter.getNotNullData(spDescriptor.getAttribute("AudienceRestrictionURL"), spDescriptor.getID()));
		AudienceRestriction audienceRestriction = new AudienceRestriction();
		audienceRestriction.addAudience(audience);
		Conditions conditions = new Conditions();
		conditions.setNotBefore(DateTimeUtil.getNotBeforeDateAndTime(ConfigurationConstants.DEFAULT_ASSERTION_NOT_BEFORE_MINUTES));
		conditions.setNotOnOrAfter(DateTimeUtil.getNotOnOrAfterDateAndTime(ConfigurationConstants.DEFAULT_ASSERTION_NOT_ON_OR_AFTER_MINUTES));
		conditions.addAudienceRestriction(audienceRestriction);
		assertion.setConditions(conditions);

		// the stand-in asks for a user name only, no password
		AuthnContextClassRef classRef = new AuthnContextClassRef();
		classRef.setURI("urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified");
		AuthnContext authnContext = new AuthnContext();
		authnContext.setAuthnContextClassRef(classRef);
		AuthnStatement authnStatement = new AuthnStatement();
		authnStatement.setAuthnInstant(now);
		authnStatement.setAuthnContext(authnContext);
		assertion.addAuthnStatement(authnStatement);

		if (remember) {
			AttributeValue token = new AttributeValue();
			token.setData(SAMLEnvUtil.createID());
			Attribute attribute = new Attribute();
			attribute.setName("SSO_REMEMBER_ME_TOKEN");
			attribute.addAttributeValue(token);
			AttributeStatement attributeStatement = new AttributeStatement();
			attributeStatement.addAttribute(attribute);
			assertion.addAttributeStatement(attributeStatement);
		}
		return assertion;
	}

	/**
	 * Keeps the outcome for the page and sends the browser there.
	 */
	public static void showResult(HttpServletRequest request, HttpServletResponse response, String result)
			throws HttpException {
		request.getSession().setAttribute(RESULT, result);
		try {
			Mover.redirect(response, request.getContextPath() + "/");
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}
}
