/*
 * Tests RSA signing of a SAML Assertion after it travels as canonical bytes and is parsed back by
 * SAMLObjectFactory. One 2048-bit signing key pair and a second, unrelated pair are made once per
 * class and shared by all tests. Verification must pass with the signer's public key and fail with
 * the other key or after the signed text is changed.
 */
package com.quavoto.sso.saml.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.apache.xml.security.Init;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.SAMLObjectFactoryTest;
import com.quavoto.sso.saml.util.SAMLUtil;

public class SignatureTest {
	private static KeyPair keyPair;
	private static KeyPair otherKeyPair;

	@BeforeClass
	public static void createKeys() throws Exception {
		// Sets up the Apache XML Security library before any signature is made or checked.
		Init.init();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		otherKeyPair = generator.generateKeyPair();
	}

	/** A signed assertion as it travels: its canonical bytes. */
	private static byte[] signedAssertion() throws Exception {
		Subject subject = new Subject();
		subject.setNameID(SAMLObjectFactoryTest.nameID("alice"));
		Assertion assertion = new Assertion();
		assertion.setID("_a1");
		assertion.setIssueInstant(SAMLObjectFactoryTest.NOW);
		assertion.setIssuer(SAMLObjectFactoryTest.issuer("idp1"));
		assertion.setSubject(subject);
		// The Signature holds both halves of the signer's pair, so the marshal below yields bytes
		// whose signature checks against keyPair's public key.
		assertion.setSignature(new Signature((RSAPublicKey) keyPair.getPublic(), (RSAPrivateKey) keyPair.getPrivate()));
		return SAMLUtil.transformC14nWithComments(assertion.marshal());
	}

	private static boolean verify(byte[] assertion, PublicKey publicKey) throws Exception {
		// The cast assumes the bytes have an Assertion root, which signedAssertion always
		// produces.
		Assertion read = (Assertion) new SAMLObjectFactory().getSAMLObject(assertion);
		return read.getSignature().verify(publicKey);
	}

	@Test
	public void signedAssertionVerifiesWithTheSignersKey() throws Exception {
		assertTrue(verify(signedAssertion(), keyPair.getPublic()));
	}

	@Test
	public void alteredAssertionOrAnotherKeyFails() throws Exception {
		byte[] signed = signedAssertion();
		// The untouched bytes fail here only because otherKeyPair's public key did not sign them.
		assertFalse(verify(signed, otherKeyPair.getPublic()));
		// Only the NameID text changes, and the signature bytes stay the same, so the failure
		// comes from the signed content no longer matching.
		byte[] altered = new String(signed, "UTF-8").replace(">alice<", ">mallory<").getBytes("UTF-8");
		assertFalse(verify(altered, keyPair.getPublic()));
	}
}
