/*
 * Checks a SAML request's signature against a public key. The request's algorithm URI is mapped to
 * a JCA algorithm name through JCEMapper, then the request's SAML bytes are verified against its
 * signature value.
 */
package com.quavoto.sso.server.util;

import org.apache.xml.security.algorithms.JCEMapper;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.process.SAMLRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * SAMLRequestから取得したSAMLとSignatureの比較を行います。<br>
 * 
 */
public class SimpleSignVerifier {

	private SAMLRequest samlRequest;

	public SimpleSignVerifier(SAMLRequest samlRequest){
		this.samlRequest = samlRequest;
	}

	/**
	 *SAMLとSignatureの比較を行います。<br>
	 */
	public boolean verify(PublicKey publicKey){

		String jceId = JCEMapper.translateURItoJCEID(samlRequest.getReqSignAlg());

		// Starting as false means each of the three caught failures is logged and reported as an
		// invalid signature rather than thrown.
		boolean verify = false;

		try{
			Signature signature = Signature.getInstance(jceId);
			signature.initVerify(publicKey);
			signature.update(samlRequest.getReqSAML());

			verify = signature.verify(samlRequest.getReqSignValue());
		}catch (NoSuchAlgorithmException e) {
			Logger.errorProc(e);
		} catch (InvalidKeyException e) {
			Logger.errorProc(e);
		} catch (SignatureException e) {
			Logger.errorProc(e);
		}

		return verify;
	}

}
