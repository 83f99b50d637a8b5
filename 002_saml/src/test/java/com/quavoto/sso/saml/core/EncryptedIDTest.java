/*
 * Tests that XML-encrypted SAML values survive a full round trip: each is encrypted at marshal
 * time, turned into canonical bytes, parsed back, given the key and decrypted. One test carries an
 * EncryptedID inside a ManageNameIDRequest read through SAMLObjectFactory. The other puts several
 * EncryptedAttributes in one AttributeStatement read through unmarshal. Each test makes its own
 * 128-bit AES key, so no key state is shared between tests.
 */
package com.quavoto.sso.saml.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.encryption.XMLCipher;
import org.junit.Test;

import com.quavoto.sso.saml.SAMLObjectFactory;
import com.quavoto.sso.saml.SAMLObjectFactoryTest;
import com.quavoto.sso.saml.protocol.ManageNameIDRequest;
import com.quavoto.sso.saml.util.SAMLUtil;

public class EncryptedIDTest {

	@Test
	public void encryptedIDDecryptsToTheSameName() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey key = generator.generateKey();
		EncryptedID encryptedID = new EncryptedID();
		// The AES-128 cipher URI matches the 128-bit key made just above.
		encryptedID.setDataEntryptAlgorithmURI(XMLCipher.AES_128);
		encryptedID.setDataEncryptKey(key);
		encryptedID.setData("alice");
		ManageNameIDRequest request = new ManageNameIDRequest();
		request.setID("_m1");
		request.setIssueInstant(SAMLObjectFactoryTest.NOW);
		request.setEncryptedID(encryptedID);
		byte[] bytes = SAMLUtil.transformC14nWithComments(request.marshal());
		// The plaintext must be absent from the bytes, which shows the name is encrypted during
		// marshal and not carried in the clear.
		assertFalse(new String(bytes, "UTF-8").contains("alice"));

		// the receiver holds the shared key as bytes
		EncryptedID read = ((ManageNameIDRequest) new SAMLObjectFactory().getSAMLObject(bytes)).getEncryptedID();
		// A SecretKeySpec built from the encoded bytes is a different object from key, so a pass
		// shows only the key bytes matter.
		read.setDataEncryptKey(new SecretKeySpec(key.getEncoded(), "AES"));
		// The key must be set before decrypt; getData gives the plaintext only afterwards.
		read.decrypt();
		assertEquals("alice", read.getData());
	}

	@Test
	public void eachEncryptedAttributeDecryptsItsOwnElement() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey key = generator.generateKey();
		AttributeStatement statement = new AttributeStatement();
		String[] names = {"first", "second"};
		for (int i = 0; i < names.length; i++) {
			EncryptedAttribute attribute = new EncryptedAttribute();
			attribute.setDataEntryptAlgorithmURI(XMLCipher.AES_128);
			attribute.setDataEncryptKey(key);
			attribute.setData(names[i]);
			statement.addEncryptedAttribute(attribute);
		}
		// A fresh statement filled by unmarshal holds only what was parsed, with nothing left over
		// from the one that was marshalled.
		AttributeStatement read = new AttributeStatement();
		read.unmarshal(new ByteArrayInputStream(SAMLUtil.transformC14nWithComments(statement.marshal())));
		for (int i = 0; i < names.length; i++) {
			// Matching index i to names[i] checks that order is kept and that each element
			// decrypts to its own value, not to a neighbour's.
			EncryptedAttribute attribute = (EncryptedAttribute) read.getAttributes().get(i);
			attribute.setDataEncryptKey(key);
			attribute.decrypt();
			assertEquals(names[i], attribute.getData());
		}
	}
}
