/*
 * Tests DescriptorFactory loading of SAML metadata that describes one IdP and one SP, each with
 * RSA signing keys, a shared AES key, an organization, endpoints and, for the SP, an extension
 * attribute. Once per class, the RSA key pairs are made and written as DER files under a temporary
 * keys folder. A MockServletContext is rooted at that folder, so paths such as
 * /keys/idp_public.der in the metadata resolve against it. Each test rewrites sso_metadata.xml
 * through load and runs init again. The changing parameter is the SP private-key path, which the
 * last test points at the wrong file.
 */
package com.quavoto.sso.server.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavoto.com.io.BASE64;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.server.util.KeyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class DescriptorFactoryTest {

	private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	private static final String AES128 = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";

	private static final String POST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

	/**
	 * Sixteen ASCII bytes form a 128-bit key, which matches the KeySize of 128 written for AES128.
	 */
	private static final byte[] AES_KEY = "0123456789abcdef".getBytes();

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static KeyPair idpKeys;

	private static KeyPair spKeys;

	private static MockServletContext context;

	@BeforeClass
	public static void writeKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		idpKeys = generator.generateKeyPair();
		spKeys = generator.generateKeyPair();
		File keys = folder.newFolder("keys");
		// JCE encodes an RSA public key as X.509 SubjectPublicKeyInfo and a private key as PKCS#8,
		// the two forms KeyUtil parses.
		write(new File(keys, "idp_public.der"), idpKeys.getPublic().getEncoded());
		write(new File(keys, "sp_private.der"), spKeys.getPrivate().getEncoded());
		write(new File(keys, "sp_public.der"), spKeys.getPublic().getEncoded());
		// The "file:" base makes resource paths in the metadata resolve inside the temporary
		// folder.
		context = new MockServletContext("file:" + folder.getRoot().getAbsolutePath(), null);
	}

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * Every key entry is marked use="signing". KeyName gives the key's role, MgmtData holds a file
	 * path or inline data, and KeySize is written only for AES128.
	 */
	private static String key(String name, String path, String algorithm) {
		return "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:KeyName>" + name + "</ds:KeyName><ds:RetrievalMethod/>"
				+ "<ds:MgmtData>" + path + "</ds:MgmtData></ds:KeyInfo><xenc:EncryptionMethod Algorithm=\"" + algorithm
				+ "\"" + (AES128.equals(algorithm) ? " KeySize=\"128\"" : "") + "/></md:KeyDescriptor>";
	}

	/**
	 * Only the SP private-key path is a parameter; every other part of the metadata is the same on
	 * every call.
	 */
	private static String metadata(String spPrivateKeyFile) {
		// For the symmetric key, MgmtData carries the Base64 of the key bytes instead of a path;
		// the test checks it decodes back to AES_KEY.
		String symmetric = key("SymmetricKey", new BASE64().encode(AES_KEY), AES128);
		String org = "<md:Organization><md:OrganizationName xml:lang=\"en\">Example</md:OrganizationName>"
				+ "<md:OrganizationDisplayName xml:lang=\"en\">Example Inc.</md:OrganizationDisplayName>"
				+ "<md:OrganizationURL xml:lang=\"en\">http://example.com/</md:OrganizationURL></md:Organization>";
		return "<md:EntitiesDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
				+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
				+ " xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\"><md:EntityDescriptor entityID=\"http://example.com\">"
				+ "<md:IDPSSODescriptor ID=\"http://idp.example.com/idp\" WantAuthnRequestsSigned=\"true\""
				+ " protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\" errorURL=\"http://idp.example.com/error\">"
				+ key("PublicKey", "/keys/idp_public.der", RSA_SHA256) + symmetric + org
				+ "<md:ContactPerson contactType=\"technical\"><md:EmailAddress>mailto:sso@example.com</md:EmailAddress></md:ContactPerson>"
				+ "<md:SingleLogoutService Binding=\"" + POST + "\" Location=\"http://idp.example.com/slo\""
				+ " ResponseLocation=\"http://idp.example.com/slo-response\"/>"
				+ "<md:SingleSignOnService Binding=\"" + POST + "\" Location=\"http://idp.example.com/sso\"/>"
				+ "</md:IDPSSODescriptor>"
				+ "<md:SPSSODescriptor ID=\"http://sp.example.com/sp\" AuthnRequestsSigned=\"true\" WantAssertionsSigned=\"false\""
				+ " protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
				+ "<md:Extensions><saml:Attribute Name=\"SSOSuccessURL\"><saml:AttributeValue>http://sp.example.com/app"
				+ "</saml:AttributeValue></saml:Attribute></md:Extensions>"
				+ key("PrivateKey", spPrivateKeyFile, RSA_SHA256) + key("PublicKey", "/keys/sp_public.der", RSA_SHA256)
				+ symmetric + org
				+ "<md:ManageNameIDService Binding=\"" + POST + "\" Location=\"http://sp.example.com/nim\"/>"
				+ "<md:AssertionConsumerService index=\"0\" Binding=\"" + POST + "\" Location=\"http://sp.example.com/acs\"/>"
				+ "</md:SPSSODescriptor></md:EntityDescriptor></md:EntitiesDescriptor>";
	}

	/**
	 * Each call overwrites the same metadata file before init, so tests do not depend on one
	 * another's load.
	 */
	private static void load(String spPrivateKeyFile) throws Exception {
		write(new File(folder.getRoot(), "sso_metadata.xml"), metadata(spPrivateKeyFile).getBytes("UTF-8"));
		DescriptorFactory.init(folder.getRoot().getPath(), "sso_metadata.xml", context);
	}

	@Test
	public void idpAndSpDescriptorsAnswerWithTheirEndpointsSettingsAndKeys() throws Exception {
		load("/keys/sp_private.der");
		assertTrue(DescriptorFactory.hasInit());

		IDPDescriptor idp = DescriptorFactory.getIDPDescriptor();
		assertEquals("http://idp.example.com/idp", idp.getID());
		assertEquals(POST, idp.getSingleSignOnServiceBinding());
		assertEquals("http://idp.example.com/sso", idp.getSingleSignOnServiceLocation());
		assertEquals("http://idp.example.com/slo-response", idp.getSingleLogoutServiceResponseLocation());
		assertTrue(idp.isAuthnRequestsSigned());
		// The signature method comes from the EncryptionMethod of the IdP's PublicKey entry.
		assertEquals(RSA_SHA256, idp.getSignatureMethodURI());
		assertArrayEquals(idpKeys.getPublic().getEncoded(), idp.getPublicKey().getEncoded());
		// The IdP metadata has no PrivateKey entry, so none is loaded.
		assertNull(idp.getPrivateKey());
		assertEquals(AES128, idp.getEncrpytionAlgorithmURI());
		assertEquals(128, idp.getEncrpytionKeySize());
		// The AES128 cipher URI maps to the JCE key name "AES", which is used to rebuild the key
		// from its raw bytes.
		String keyAlgorithm = KeyUtil.translateJCEKeyAlgorithm(idp.getEncrpytionAlgorithmURI());
		assertEquals("AES", KeyUtil.createSymmetricKey(idp.getEncryptionKeyData(), keyAlgorithm).getAlgorithm());
		assertArrayEquals(AES_KEY, idp.getEncryptionKeyData());

		SPDescriptor sp = DescriptorFactory.getSPDescriptor("http://sp.example.com/sp");
		assertEquals("http://sp.example.com/acs", sp.getAssertionConsumerServiceLocation());
		assertTrue(sp.isAuthnRequestsSigned());
		assertEquals("http://sp.example.com/app", sp.getAttribute("SSOSuccessURL"));
		assertEquals("Example Inc.", sp.getOrgDescriptor("en").getDisplayName());
		assertEquals("http://sp.example.com/nim", sp.getManageNameIDService(POST).getLocation());
		// Only a POST ManageNameIDService is declared, so asking for SOAP gives null.
		assertNull(sp.getManageNameIDService("urn:oasis:names:tc:SAML:2.0:bindings:SOAP"));
		// "RSA" is the JCE key name for the RSA_SHA256 signature URI.
		assertEquals("RSA", sp.getSignKeyAlgorithm());
		assertArrayEquals(spKeys.getPrivate().getEncoded(), sp.getPrivateKey().getEncoded());
		assertArrayEquals(spKeys.getPublic().getEncoded(), sp.getPublicKey().getEncoded());
	}

	@Test
	public void aContactWithOnlyAnEmailIsRead() throws Exception {
		load("/keys/sp_private.der");
		PersonDescriptor person = DescriptorFactory.getIDPDescriptor().getPerosnDescriptor();
		// The ContactPerson has only an EmailAddress, so fields it lacks read as null.
		assertNull(person.getCompany());
		assertEquals("mailto:sso@example.com", person.getEmailList().get(0));
	}

	@Test(expected = SSOFatalException.class)
	public void aKeyFileInTheWrongEncodingStopsTheLoad() throws Exception {
		// The SP private-key path points at an X.509 public-key file, which is not a valid PKCS#8
		// private key, so the load ends in SSOFatalException.
		load("/keys/sp_public.der");
	}
}
