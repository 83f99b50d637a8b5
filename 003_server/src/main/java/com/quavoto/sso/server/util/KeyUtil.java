package com.quavoto.sso.server.util;

import com.quavoto.com.util.Util;
import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the keys named by the metadata: RSA keys from PKCS#8 (private) and X.509 (public) encoded
 * files, and symmetric keys from raw bytes.
 */
public class KeyUtil {

	static {
		// Runs once when the class loads, so JCEMapper has its algorithm table before any lookup.
		Init.init();
	}

	/**
	 * Maps an algorithm URI (a signature method or a cipher) to the JCE name of its key, for
	 * example "RSA" or "AES". Returns null for an unknown URI.
	 */
	public static String translateJCEKeyAlgorithm(String algorithmURI) {
		return JCEMapper.getJCEKeyAlgorithmFromURI(algorithmURI);
	}

	public static PrivateKey getPrivateKey(String filePath, String algorithm) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		// read closes the file stream once its bytes are taken, and also when reading fails.
		return getPrivateKey(new FileInputStream(filePath), algorithm);
	}

	public static PrivateKey getPrivateKey(InputStream in, String algorithm) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		// The bytes must be a PKCS#8 encoding. A file in another encoding, such as an X.509 public
		// key, fails with InvalidKeySpecException.
		return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(read(in)));
	}

	public static PublicKey getPublicKey(String filePath, String algorithm) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		return getPublicKey(new FileInputStream(filePath), algorithm);
	}

	public static PublicKey getPublicKey(InputStream in, String algorithm) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(read(in)));
	}

	public static Key createSymmetricKey(byte[] keyData, String algorithm) throws IOException {
		// The bytes are not checked against the key length the algorithm expects. Null or empty
		// data makes SecretKeySpec throw IllegalArgumentException.
		return new SecretKeySpec(keyData, algorithm);
	}

	/** Reads the whole stream and closes it. */
	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size = 0;
			// Loops until end of stream, so an empty file gives an empty array.
			while ((size = in.read(buffer)) > -1) {
				out.write(buffer, 0, size);
			}
			return out.toByteArray();
		} finally {
			Util.release(in);
		}
	}
}
