/*
 * Signs SAML bytes with a private key, choosing the JCA algorithm by mapping the signature
 * algorithm URI through JCEMapper. The class holds no state, so one instance can be reused.
 */
package com.quavoto.sso.server.util;

import org.apache.xml.security.algorithms.JCEMapper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * SAMLに対する電子署名を生成します。<br>
 * 
 */
public class SimpleSigner {

	public SimpleSigner(){}

	/**
	 * SAMLに対する電子署名を生成します。
	 * @param signatureAlgorithmURI 署名アルゴリズムのURI。
	 * @param samlXml 署名対象のSAML。
	 * @param privateKey 署名に使用する秘密鍵。
	 * @return 署名値を返す。
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public byte[] sign(String signatureAlgorithmURI,
					   byte[] samlXml,
					   PrivateKey privateKey)
	throws NoSuchAlgorithmException,
		   InvalidKeyException,
		   SignatureException{

		String jceId = JCEMapper.translateURItoJCEID(signatureAlgorithmURI);

		Signature signature = Signature.getInstance(jceId);

		// The key must be set before update. Errors are not caught here but passed to the caller,
		// unlike SimpleSignVerifier, which logs them.
		signature.initSign(privateKey);
		signature.update(samlXml);

		return signature.sign();
	}

}
