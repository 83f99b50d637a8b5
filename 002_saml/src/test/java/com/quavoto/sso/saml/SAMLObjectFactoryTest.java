/*
 * Round-trip tests for the SAML object model. Most tests build a message graph with setters, pass
 * it through readBack, and assert that each field set before marshalling comes back unchanged from
 * the object the factory picks by root element. Small builders for Issuer, NameID and Status are
 * shared across tests. The last four tests look at the marshalled DOM or the factory directly:
 * KeySize as a child element, ProxyCount zero versus absent, the declared xsi prefix, and an
 * unregistered root.
 */
package com.quavoto.sso.saml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.apache.xml.security.Init;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.quavoto.sso.saml.core.Assertion;
import com.quavoto.sso.saml.core.Attribute;
import com.quavoto.sso.saml.core.AttributeStatement;
import com.quavoto.sso.saml.core.AttributeValue;
import com.quavoto.sso.saml.core.Audience;
import com.quavoto.sso.saml.core.AudienceRestriction;
import com.quavoto.sso.saml.core.AuthnStatement;
import com.quavoto.sso.saml.core.Conditions;
import com.quavoto.sso.saml.core.Issuer;
import com.quavoto.sso.saml.core.NameID;
import com.quavoto.sso.saml.core.Subject;
import com.quavoto.sso.saml.core.SubjectConfirmation;
import com.quavoto.sso.saml.core.SubjectConfirmationData;
import com.quavoto.sso.saml.metadata.AssertionConsumerService;
import com.quavoto.sso.saml.metadata.AuthAssertionService;
import com.quavoto.sso.saml.metadata.EncryptionMethod;
import com.quavoto.sso.saml.metadata.EntitiesDescriptor;
import com.quavoto.sso.saml.metadata.EntityDescriptor;
import com.quavoto.sso.saml.metadata.Extensions;
import com.quavoto.sso.saml.metadata.IDPSSODescriptor;
import com.quavoto.sso.saml.metadata.KeyDescriptor;
import com.quavoto.sso.saml.metadata.KeyInfo;
import com.quavoto.sso.saml.metadata.KeyName;
import com.quavoto.sso.saml.metadata.ManageNameIDService;
import com.quavoto.sso.saml.metadata.MetadataResolutionService;
import com.quavoto.sso.saml.metadata.MgmtData;
import com.quavoto.sso.saml.metadata.NameIDFormat;
import com.quavoto.sso.saml.metadata.Organization;
import com.quavoto.sso.saml.metadata.OrganizationDisplayName;
import com.quavoto.sso.saml.metadata.OrganizationURL;
import com.quavoto.sso.saml.metadata.RetrievalMethod;
import com.quavoto.sso.saml.metadata.SPSSODescriptor;
import com.quavoto.sso.saml.metadata.SingleLogoutService;
import com.quavoto.sso.saml.metadata.SingleSignOnService;
import com.quavoto.sso.saml.protocol.AuthnRequest;
import com.quavoto.sso.saml.protocol.LogoutRequest;
import com.quavoto.sso.saml.protocol.LogoutResponse;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.protocol.NameIDPolicy;
import com.quavoto.sso.saml.protocol.NewID;
import com.quavoto.sso.saml.protocol.Response;
import com.quavoto.sso.saml.protocol.Scoping;
import com.quavoto.sso.saml.protocol.Status;
import com.quavoto.sso.saml.protocol.StatusCode;
import com.quavoto.sso.saml.protocol.Terminate;
import com.quavoto.sso.saml.schema.SAMLCoreSchema;
import com.quavoto.sso.saml.util.SAMLUtil;

/**
 * Each message is written to bytes as the senders do and read back through the factory as the
 * processors do.
 */
public class SAMLObjectFactoryTest {
	/**
	 * Instants are stored as strings on these objects, so this value is compared textually after
	 * the round trip and never parsed.
	 */
	public static final String NOW = "2024-05-01T10:00:00Z";
	/**
	 * Top-level StatusCode value that success() puts into every status these tests build.
	 */
	static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";

	/**
	 * Runs once before any test in the class; the Apache XML Security library needs Init.init()
	 * before its canonicalisation or signature classes are used.
	 */
	@BeforeClass
	public static void initXMLSecurity() {
		Init.init();
	}

	/**
	 * Marshals to a DOM, canonicalises it with comments kept into bytes, then parses those bytes
	 * with a fresh factory. The factory returns the concrete class for the root element, so
	 * callers cast the result to the type they marshalled.
	 */
	static SAMLObject readBack(SAMLObject samlObject) throws Exception {
		byte[] bytes = SAMLUtil.transformC14nWithComments(samlObject.marshal());
		return new SAMLObjectFactory().getSAMLObject(bytes);
	}

	/**
	 * Issuer whose only content is the entity ID text; tests compare it back through getData().
	 */
	public static Issuer issuer(String entityID) {
		Issuer issuer = new Issuer();
		issuer.setData(entityID);
		return issuer;
	}

	/**
	 * Every NameID built here uses the persistent format, so tests can assert the format alongside
	 * the name after reading back.
	 */
	public static NameID nameID(String name) {
		NameID nameID = new NameID();
		nameID.setData(name);
		nameID.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
		return nameID;
	}

	/**
	 * Status with a single StatusCode and no message or detail, which is the minimum the response
	 * tests need.
	 */
	private static Status success() {
		StatusCode code = new StatusCode();
		code.setValue(SUCCESS);
		Status status = new Status();
		status.setStatusCode(code);
		return status;
	}

	/**
	 * Version is never set here, so the "2.0" assertion below checks the field's default and that
	 * it is written and read back.
	 */
	@Test
	public void authnRequestReadsBack() throws Exception {
		AuthnRequest request = new AuthnRequest();
		request.setID("_req1");
		request.setIssueInstant(NOW);
		request.setDestination("http://localhost:8080/idp/sso");
		request.setIssuer(issuer("sp1"));
		request.setForceAuthn(true);
		request.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
		request.setAssertionConsumerServiceURL("http://localhost:8080/sp/acs");
		request.setProviderName("Example SP");
		NameIDPolicy policy = new NameIDPolicy();
		policy.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
		policy.setAllowCreate(true);
		request.setNameIDPolicy(policy);

		// IsPassive is never set, so the assertFalse below checks that an unset flag reads back as
		// false.
		AuthnRequest read = (AuthnRequest) readBack(request);
		assertEquals("_req1", read.getID());
		assertEquals("2.0", read.getVersion());
		assertEquals(NOW, read.getIssueInstant());
		assertEquals("http://localhost:8080/idp/sso", read.getDestination());
		assertEquals("sp1", read.getIssuer().getData());
		assertTrue(read.isForceAuthn());
		assertFalse(read.isPassive());
		assertEquals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST", read.getProtocolBinding());
		assertEquals("http://localhost:8080/sp/acs", read.getAssertionConsumerServiceURL());
		assertEquals("Example SP", read.getProviderName());
		assertEquals("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent", read.getNameIDPolicy().getFormat());
		assertTrue(read.getNameIDPolicy().isAllowCreate());
	}

	/**
	 * Builds an assertion with one subject confirmation, one audience restriction, and one
	 * authentication statement plus one attribute statement. These are nested inside a Success
	 * response that answers "_req1".
	 */
	@Test
	public void responseWithAssertionReadsBack() throws Exception {
		SubjectConfirmationData data = new SubjectConfirmationData();
		data.setRecipient("http://localhost:8080/sp/acs");
		data.setInResponseTo("_req1");
		data.setNotOnOrAfter("2024-05-01T10:05:00Z");
		SubjectConfirmation confirmation = new SubjectConfirmation();
		confirmation.setMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		confirmation.setSubjectConfirmationData(data);
		Subject subject = new Subject();
		subject.setNameID(nameID("alice"));
		subject.addSubjectConfirmation(confirmation);
		Audience audience = new Audience();
		audience.setURI("sp1");
		AudienceRestriction restriction = new AudienceRestriction();
		restriction.addAudience(audience);
		Conditions conditions = new Conditions();
		conditions.setNotBefore(NOW);
		conditions.addAudienceRestriction(restriction);
		AuthnStatement authnStatement = new AuthnStatement();
		authnStatement.setAuthnInstant(NOW);
		authnStatement.setSessionIndex("s1");
		AttributeValue value = new AttributeValue();
		value.setData("token1");
		Attribute attribute = new Attribute();
		attribute.setName("SSO_REMEMBER_ME_TOKEN");
		attribute.addAttributeValue(value);
		AttributeStatement attributeStatement = new AttributeStatement();
		attributeStatement.addAttribute(attribute);
		Assertion assertion = new Assertion();
		assertion.setID("_a1");
		assertion.setIssueInstant(NOW);
		assertion.setIssuer(issuer("idp1"));
		assertion.setSubject(subject);
		assertion.setConditions(conditions);
		assertion.addAuthnStatement(authnStatement);
		assertion.addAttributeStatement(attributeStatement);
		Response response = new Response();
		response.setID("_r1");
		response.setInResponseTo("_req1");
		response.setIssueInstant(NOW);
		response.setIssuer(issuer("idp1"));
		response.setStatus(success());
		response.addAssertion(assertion);

		// The cast succeeds only if the factory mapped the Response root back to the Response
		// class.
		Response read = (Response) readBack(response);
		assertEquals("_r1", read.getID());
		assertEquals("_req1", read.getInResponseTo());
		assertEquals("idp1", read.getIssuer().getData());
		assertEquals(SUCCESS, read.getStatus().getStatusCode().getValue());
		assertEquals(1, read.getAssertions().size());
		// The list is untyped, so each element read back must be cast to the expected class.
		Assertion readAssertion = (Assertion) read.getAssertions().get(0);
		assertEquals("_a1", readAssertion.getID());
		assertEquals("idp1", readAssertion.getIssuer().getData());
		assertEquals("alice", readAssertion.getSubject().getNameID().getData());
		SubjectConfirmation readConfirmation = (SubjectConfirmation) readAssertion.getSubject().getSubjectConfirmations().get(0);
		assertEquals("urn:oasis:names:tc:SAML:2.0:cm:bearer", readConfirmation.getMethod());
		assertEquals("http://localhost:8080/sp/acs", readConfirmation.getSubjectConfirmationData().getRecipient());
		assertEquals("_req1", readConfirmation.getSubjectConfirmationData().getInResponseTo());
		assertEquals(NOW, readAssertion.getConditions().getNotBefore());
		// The audience restriction is reached through the generic conditions list of Conditions,
		// at index 0 because it is the only condition added.
		AudienceRestriction readRestriction = (AudienceRestriction) readAssertion.getConditions().getConditions().get(0);
		assertEquals("sp1", ((Audience) readRestriction.getAudiences().get(0)).getURI());
		// Both statement kinds share one list and come back in the order they were added: the
		// AuthnStatement at 0 and the AttributeStatement at 1.
		assertEquals(2, readAssertion.getStatements().size());
		assertEquals("s1", ((AuthnStatement) readAssertion.getStatements().get(0)).getSessionIndex());
		Attribute readAttribute = (Attribute) ((AttributeStatement) readAssertion.getStatements().get(1)).getAttributes().get(0);
		assertEquals("SSO_REMEMBER_ME_TOKEN", readAttribute.getName());
		assertEquals("token1", ((AttributeValue) readAttribute.getAttributeValues().get(0)).getData());
	}

	/**
	 * Covers both halves of logout. The request carries the optional Reason attribute, which
	 * LogoutRequest writes only when non-empty. The response relies on StatusResponseType for its
	 * attributes and children.
	 */
	@Test
	public void logoutRequestAndResponseReadBack() throws Exception {
		LogoutRequest request = new LogoutRequest();
		request.setID("_l1");
		request.setIssueInstant(NOW);
		request.setIssuer(issuer("sp1"));
		request.setReason("urn:oasis:names:tc:SAML:2.0:logout:user");
		// ID and Issuer come from the RequestAbstractType part of the element, and Reason from
		// LogoutRequest's own override.
		LogoutRequest readRequest = (LogoutRequest) readBack(request);
		assertEquals("_l1", readRequest.getID());
		assertEquals("sp1", readRequest.getIssuer().getData());
		assertEquals("urn:oasis:names:tc:SAML:2.0:logout:user", readRequest.getReason());

		LogoutResponse response = new LogoutResponse();
		response.setID("_l2");
		response.setInResponseTo("_l1");
		response.setIssueInstant(NOW);
		response.setIssuer(issuer("idp1"));
		response.setStatus(success());
		// InResponseTo is optional and is written only because it was set to the request's ID
		// above.
		LogoutResponse readResponse = (LogoutResponse) readBack(response);
		assertEquals("_l2", readResponse.getID());
		assertEquals("_l1", readResponse.getInResponseTo());
		assertEquals(SUCCESS, readResponse.getStatus().getStatusCode().getValue());
	}

	/**
	 * Marshals the same request object twice. The first pass sends the NewID variant; the second
	 * clears NewID and adds Terminate, checking that only the children that are currently set get
	 * written.
	 */
	@Test
	public void manageNameIDRequestReadsBack() throws Exception {
		ManageNameIDRequest change = new ManageNameIDRequest();
		change.setID("_m1");
		change.setIssueInstant(NOW);
		change.setIssuer(issuer("sp1"));
		change.setNameID(nameID("alice"));
		NewID newID = new NewID();
		newID.setData("alice2");
		change.setNewID(newID);
		// The NameID format is checked too, so the NameID child must keep its Format attribute
		// through the round trip, not only its text.
		ManageNameIDRequest readChange = (ManageNameIDRequest) readBack(change);
		assertEquals("_m1", readChange.getID());
		assertEquals("alice", readChange.getNameID().getData());
		assertEquals("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent", readChange.getNameID().getFormat());
		assertEquals("alice2", readChange.getNewID().getData());
		assertNull(readChange.getTerminate());

		// Clearing NewID matters because marshalRemainder writes every non-null child, so both
		// NewID and Terminate would otherwise appear.
		change.setNewID(null);
		change.setTerminate(new Terminate());
		ManageNameIDRequest readTerminate = (ManageNameIDRequest) readBack(change);
		assertNull(readTerminate.getNewID());
		// Terminate has no content, yet the empty element alone must still produce a non-null
		// object on reading.
		assertNotNull(readTerminate.getTerminate());
	}

	/**
	 * Builds a federation with one entity that holds an IdP descriptor and one SP descriptor. The
	 * IdP part carries two key descriptors, extensions, an organisation and its service endpoints.
	 * The assertions below walk the same paths back down.
	 */
	@Test
	public void metadataWithIdPAndSPReadsBack() throws Exception {
		KeyName keyName = new KeyName();
		keyName.setData("idp-signing");
		RetrievalMethod retrievalMethod = new RetrievalMethod();
		retrievalMethod.setURI("keys/idp_public.der");
		retrievalMethod.setType("http://www.w3.org/2000/09/xmldsig#rawX509Certificate");
		KeyInfo signingInfo = new KeyInfo();
		signingInfo.setKeyName(keyName);
		signingInfo.setRetrievalMethod(retrievalMethod);
		KeyDescriptor signing = new KeyDescriptor();
		signing.setUse("signing");
		signing.setKeyInfo(signingInfo);
		MgmtData mgmtData = new MgmtData();
		// Opaque test data for MgmtData; only its exact text round trip is asserted.
		mgmtData.setData("AAECAwQFBgcICQoLDA0ODw==");
		KeyInfo encryptionInfo = new KeyInfo();
		encryptionInfo.setMgmtData(mgmtData);
		EncryptionMethod method = new EncryptionMethod();
		method.setAlgorithm("http://www.w3.org/2001/04/xmlenc#aes128-cbc");
		method.setKeySize(128);
		KeyDescriptor encryption = new KeyDescriptor();
		encryption.setUse("encryption");
		encryption.setKeyInfo(encryptionInfo);
		encryption.setEncryptionMethod(method);

		AttributeValue value = new AttributeValue();
		value.setData("true");
		Attribute attribute = new Attribute();
		attribute.setName("UseNameIDEncryption");
		attribute.addAttributeValue(value);
		AuthAssertionService authAssertionService = new AuthAssertionService();
		authAssertionService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
		authAssertionService.setLocation("http://localhost:8080/idp/aas");
		MetadataResolutionService metadataService = new MetadataResolutionService();
		metadataService.setLocation("http://localhost:8080/idp/meta");
		Extensions extensions = new Extensions();
		extensions.addAttribute(attribute);
		extensions.setAuthAssertionService(authAssertionService);
		extensions.addMetadataResolutionService(metadataService);

		OrganizationDisplayName displayName = new OrganizationDisplayName();
		displayName.setLang("en");
		displayName.setData("Example IdP");
		OrganizationURL url = new OrganizationURL();
		url.setLang("en");
		url.setURI("http://localhost:8080/idp");
		Organization organization = new Organization();
		organization.addOrganizationDisplayName(displayName);
		organization.addOrganizationURL(url);

		SingleSignOnService sso = new SingleSignOnService();
		sso.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
		sso.setLocation("http://localhost:8080/idp/sso");
		SingleLogoutService slo = new SingleLogoutService();
		slo.setLocation("http://localhost:8080/idp/slo");
		slo.setResponseLocation("http://localhost:8080/idp/slores");
		NameIDFormat format = new NameIDFormat();
		format.setURI("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
		IDPSSODescriptor idp = new IDPSSODescriptor();
		idp.setProtocolSupportEnumeration("urn:oasis:names:tc:SAML:2.0:protocol");
		idp.setWantAuthnRequestsSigned(true);
		idp.setExtensions(extensions);
		idp.addKeyDescriptor(signing);
		// Signing is added before encryption, and the reads at indexes 0 and 1 depend on the key
		// descriptors keeping that order.
		idp.addKeyDescriptor(encryption);
		idp.setOrganization(organization);
		idp.addSingleLogoutService(slo);
		idp.addNameIDFormat(format);
		idp.addSingleSignOnService(sso);

		AssertionConsumerService acs = new AssertionConsumerService();
		acs.setLocation("http://localhost:8080/sp/acs");
		// Index 0 is set on purpose so that a zero index must survive the round trip, and not be
		// dropped as though unset.
		acs.setIndex(0);
		acs.setDefault(true);
		ManageNameIDService nim = new ManageNameIDService();
		nim.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:SOAP");
		nim.setLocation("http://localhost:8080/sp/nim");
		SPSSODescriptor sp = new SPSSODescriptor();
		sp.setID("sp1");
		sp.setWantAssertionsSigned(true);
		sp.addManageNameIDService(nim);
		sp.addAssertionConsumerService(acs);

		EntityDescriptor entity = new EntityDescriptor();
		entity.setEntityID("idp1");
		entity.setIDPSSODescriptor(idp);
		entity.addSPSSODescriptor(sp);
		EntitiesDescriptor entities = new EntitiesDescriptor();
		entities.setName("federation");
		entities.addEntityDescriptor(entity);

		// The root is EntitiesDescriptor, so the factory has to map the metadata namespace root as
		// well as the protocol messages.
		EntitiesDescriptor read = (EntitiesDescriptor) readBack(entities);
		assertEquals("federation", read.getName());
		EntityDescriptor readEntity = (EntityDescriptor) read.getEntityDescriptors().get(0);
		assertEquals("idp1", readEntity.getEntityID());

		IDPSSODescriptor readIdP = readEntity.getIDPSSODescriptor();
		assertTrue(readIdP.isWantAuthnRequestsSigned());
		assertEquals("urn:oasis:names:tc:SAML:2.0:protocol", readIdP.getProtocolSupportEnumeration());
		KeyDescriptor readSigning = (KeyDescriptor) readIdP.getKeyDescriptors().get(0);
		assertEquals("signing", readSigning.getUse());
		assertEquals("idp-signing", readSigning.getKeyInfo().getKeyName().getData());
		assertEquals("keys/idp_public.der", readSigning.getKeyInfo().getRetrievalMethod().getURI());
		assertEquals("http://www.w3.org/2000/09/xmldsig#rawX509Certificate", readSigning.getKeyInfo().getRetrievalMethod().getType());
		KeyDescriptor readEncryption = (KeyDescriptor) readIdP.getKeyDescriptors().get(1);
		assertEquals("AAECAwQFBgcICQoLDA0ODw==", readEncryption.getKeyInfo().getMgmtData().getData());
		assertEquals("http://www.w3.org/2001/04/xmlenc#aes128-cbc", readEncryption.getEncryptionMethod().getAlgorithm());
		assertEquals(128, readEncryption.getEncryptionMethod().getKeySize());
		Extensions readExtensions = readIdP.getExtensions();
		Attribute readAttribute = (Attribute) readExtensions.getAttributes().get(0);
		assertEquals("UseNameIDEncryption", readAttribute.getName());
		assertEquals("true", ((AttributeValue) readAttribute.getAttributeValues().get(0)).getData());
		assertEquals("http://localhost:8080/idp/aas", readExtensions.getAuthAssertionService().getLocation());
		// Metadata resolution services come back as an array, unlike the list-typed getters used
		// elsewhere in this test.
		assertEquals("http://localhost:8080/idp/meta", readExtensions.getMetadataResolutionServices()[0].getLocation());
		OrganizationDisplayName readDisplayName = (OrganizationDisplayName) readIdP.getOrganization().getOrganizationDisplayNames().get(0);
		assertEquals("en", readDisplayName.getLang());
		assertEquals("Example IdP", readDisplayName.getData());
		assertEquals("http://localhost:8080/idp", ((OrganizationURL) readIdP.getOrganization().getOrganizationURLs().get(0)).getURI());
		assertEquals("http://localhost:8080/idp/sso", ((SingleSignOnService) readIdP.getSingleSignOnServices().get(0)).getLocation());
		assertEquals("http://localhost:8080/idp/slores", ((SingleLogoutService) readIdP.getSingleLogoutServices().get(0)).getResponseLocation());
		assertEquals("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent", ((NameIDFormat) readIdP.getNameIDFormats().get(0)).getURI());

		SPSSODescriptor readSP = (SPSSODescriptor) readEntity.getSPSSODescriptors().get(0);
		assertEquals("sp1", readSP.getID());
		assertTrue(readSP.isWantAssertionsSigned());
		// AuthnRequestsSigned was never set on the SP, so this checks that an absent flag reads
		// back as false.
		assertFalse(readSP.isAuthnRequestsSigned());
		assertEquals("urn:oasis:names:tc:SAML:2.0:bindings:SOAP", ((ManageNameIDService) readSP.getManageNameIDServices().get(0)).getBinding());
		AssertionConsumerService readACS = (AssertionConsumerService) readSP.getAssertionConsumerServices().get(0);
		assertEquals("http://localhost:8080/sp/acs", readACS.getLocation());
		assertEquals(0, readACS.getIndex());
		assertTrue(readACS.isDefault());
	}

	/**
	 * Checks the encoding of the key size in both directions. Marshalling must produce an xenc
	 * KeySize child element and not a KeySize attribute. Unmarshalling hand-written XML with a
	 * KeySize element of 256 must fill the int field.
	 */
	@Test
	public void encryptionKeySizeIsAnXencChildElement() throws Exception {
		String xenc = "http://www.w3.org/2001/04/xmlenc#";
		EncryptionMethod method = new EncryptionMethod();
		method.setKeySize(128);
		KeyDescriptor descriptor = new KeyDescriptor();
		descriptor.setEncryptionMethod(method);
		// The only thing set on the descriptor is the encryption method, so the root's first child
		// is the EncryptionMethod element.
		Element written = (Element) descriptor.marshal().getDocumentElement().getFirstChild();
		assertFalse(written.hasAttribute("KeySize"));
		assertEquals("128", written.getElementsByTagNameNS(xenc, "KeySize").item(0).getTextContent());

		KeyDescriptor read = new KeyDescriptor();
		// Reads from a literal string with explicit md and xenc prefixes, so the parser is tested
		// on input this code did not produce.
		read.unmarshal(new StringReader("<md:KeyDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" xmlns:xenc=\"" + xenc
				+ "\"><xenc:EncryptionMethod Algorithm=\"" + xenc + "aes256-cbc\"><xenc:KeySize>256</xenc:KeySize></xenc:EncryptionMethod></md:KeyDescriptor>"));
		assertEquals(256, read.getEncryptionMethod().getKeySize());
	}

	/**
	 * A new Scoping has no ProxyCount attribute. Once setProxyCount(0) is called, the attribute
	 * must be written as "0", so zero is kept distinct from absent.
	 */
	@Test
	public void proxyCountZeroIsWrittenAndAbsentIsNot() throws Exception {
		Scoping scoping = new Scoping();
		assertFalse(scoping.marshal().getDocumentElement().hasAttribute("ProxyCount"));
		scoping.setProxyCount(0);
		assertEquals("0", scoping.marshal().getDocumentElement().getAttribute("ProxyCount"));
	}

	/**
	 * Declares the core schema namespaces on a bare element and checks that the xsi prefix is
	 * bound to the XML Schema instance namespace URI.
	 */
	@Test
	public void declaredXsiPrefixNamesTheSchemaInstanceNamespace() throws Exception {
		Element element = SAMLUtil.createDocumentBuilder().newDocument().createElement("e");
		new SAMLCoreSchema().declareNamespaceURI(element);
		assertEquals("http://www.w3.org/2001/XMLSchema-instance", element.getAttribute("xmlns:xsi"));
	}

	/**
	 * The factory must throw SAMLParseException for a root element it has no class for, and not
	 * return null.
	 */
	@Test(expected = SAMLParseException.class)
	public void unregisteredRootIsRejected() throws Exception {
		new SAMLObjectFactory().getSAMLObject("<Unknown xmlns=\"urn:example\"/>");
	}
}
