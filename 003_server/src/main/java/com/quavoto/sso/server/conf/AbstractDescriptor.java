/*
 * Base for metadata descriptors that turns a list of SAML KeyDescriptor entries into signing keys
 * and a symmetric encryption key, which subclasses then expose through the getters.
 * setKeyDescriptions walks the list once and sorts each entry by its KeyName text. Private and
 * public keys are loaded from files or web resources through KeyUtil. The symmetric key is decoded
 * from base64 text. Results are gathered in locals and written to the protected fields only after
 * the whole list has been read, so a failed load leaves the earlier values in place.
 */
package com.quavoto.sso.server.conf;

import com.quavoto.com.util.Util;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.metadata.EncryptionMethod;
import com.quavoto.sso.saml.metadata.KeyDescriptor;
import com.quavoto.sso.saml.metadata.KeyInfo;
import com.quavoto.sso.saml.metadata.KeyName;
import com.quavoto.sso.saml.metadata.MgmtData;
import com.quavoto.sso.saml.metadata.RetrievalMethod;
import com.quavoto.sso.server.util.KeyUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

public abstract class AbstractDescriptor {

    // Signature and Encryption algorithm and key
    protected String signAlgorithm;

    /**
     * JCE key algorithm name produced by KeyUtil.translateJCEKeyAlgorithm; signAlgorithm keeps the
     * untranslated method URI from the metadata.
     */
    protected String signKeyAlgorithm;

    protected PrivateKey signPrivateKey;

    protected PublicKey signPublicKey;

    /**
     * Stays -1 after setKeyDescriptions whenever no SymmetricKey entry was present.
     */
    protected int encryptionKeySize;

    protected String encryptionAlgorithmURI;

    /**
     * Raw key bytes decoded from the base64 text of a SymmetricKey entry's MgmtData.
     */
    protected byte[] encryptionKey;

    /* status flag */
    private boolean isModified = false;

    /**
     * Creates a new <code>AbstractDescriptor</code> instance.
     * 
     */
    public AbstractDescriptor() {
    }
    
    public abstract String getErrorURL();

    /**
     * A null or empty list returns at once and keeps every current field value. Otherwise every
     * key field is overwritten at the end, so kinds missing from the list become null, or -1 for
     * the key size.
     */
    protected void setKeyDescriptions(ServletContext context, List keyDescs) {
        if (keyDescs == null || keyDescs.size() == 0) {
            return;
        }
        Iterator iter = keyDescs.iterator();
        String signKeyAlgo = null;
        String signMethodURI = null;
        PrivateKey priKey = null;
        PublicKey pubKey = null;
        // -1 marks that no SymmetricKey entry was seen, and it is what getEncrpytionKeySize
        // returns in that case.
        int encryptKeySize = -1;
        String encrpytionAlg = null;
        byte[] encryptKeyData = null;

        try {
            while (iter.hasNext()) {
                KeyDescriptor kd = (KeyDescriptor) iter.next();
                KeyInfo ki = kd.getKeyInfo();
                KeyName kn = ki.getKeyName();
                MgmtData md = ki.getMgmtData();
                EncryptionMethod em = kd.getEncryptionMethod();
                RetrievalMethod crm = ki.getRetrievalMethod();
                crm.getType();
                String algorithm = em.getAlgorithm();

                // Private and public entries share signMethodURI and signKeyAlgo, so the last
                // signing entry of either kind wins. For example, PrivateKey with URI A followed
                // by PublicKey with URI B leaves signAlgorithm as B. A later entry of the same
                // kind replaces the earlier key.
                if ("PrivateKey".equals(kn.getData())) {
                    // The URI is recorded before the null-path check, so an entry skipped by
                    // continue still sets the signature method.
                    signMethodURI = algorithm;
                    String filePath = md.getData();
                    if (filePath == null) {
                        Logger.warnProc("FilePath is Null : " + signMethodURI);
                        continue;
                    }
                    // Maps the metadata algorithm URI to a JCE name for key loading. A null result
                    // is only logged, and null is still passed on to KeyUtil.
                    algorithm = KeyUtil.translateJCEKeyAlgorithm(algorithm);
                    if (algorithm == null) {
                        Logger.warnProc("Algorithm is unavailable : " + signMethodURI + " -> " + algorithm);
                    }
                    signKeyAlgo = algorithm;
                    filePath = filePath.trim();
                    // getRealPath returns null when the resource cannot be mapped to a file, for
                    // example in an unpacked archive; the trimmed path is then read as a resource
                    // stream.
                    filePath = context.getRealPath(filePath);
                    if (filePath == null) {
                        priKey = KeyUtil.getPrivateKey(context.getResourceAsStream(md.getData().trim()), algorithm);
                    } else {
                        priKey = KeyUtil.getPrivateKey(filePath, algorithm);
                    }
                } else if ("PublicKey".equals(kn.getData())) {
                    // Same handling as the private key branch, including the fallback to a
                    // resource stream, but fills pubKey.
                    signMethodURI = algorithm;
                    String filePath = md.getData();
                    if (filePath == null) {
                        Logger.warnProc("FilePath is Null : " + signMethodURI);
                        continue;
                    }
                    algorithm = KeyUtil.translateJCEKeyAlgorithm(algorithm);
                    if (algorithm == null) {
                        Logger.warnProc("Algorithm is unavailable : " + signMethodURI + " -> " + algorithm);
                    }
                    signKeyAlgo = algorithm;
                    filePath = filePath.trim();
                    filePath = context.getRealPath(filePath);
                    if (filePath == null) {
                        pubKey = KeyUtil.getPublicKey(context.getResourceAsStream(md.getData().trim()), algorithm);
                    } else {
                        pubKey = KeyUtil.getPublicKey(filePath, algorithm);
                    }
                } else if ("SymmetricKey".equals(kn.getData())) {
                    // The symmetric key is held inline as base64 in MgmtData rather than read from
                    // a file path, and its size comes from the EncryptionMethod.
                    encrpytionAlg = algorithm;
                    encryptKeySize = em.getKeySize();
                    encryptKeyData = Util.base64Decode(md.getData());
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // Each checked key-loading failure is logged and rethrown as SSOFatalException. Since
            // the method declares no checked exceptions, that type must be unchecked, and the
            // field assignments below are then skipped.
            Logger.errorProc(e);
            throw new SSOFatalException(e);
        } catch (InvalidKeySpecException e) {
            Logger.errorProc(e);
            throw new SSOFatalException(e);
        } catch (IOException e) {
            Logger.errorProc(e);
            throw new SSOFatalException(e);
        }
        // These fields are assigned only after the loop finishes without an exception, so a
        // descriptor never holds a mix of old and new keys.
        signAlgorithm = signMethodURI;
        signKeyAlgorithm = signKeyAlgo;
        signPrivateKey = priKey;
        signPublicKey = pubKey;
        encryptionKeySize = encryptKeySize;
        encryptionAlgorithmURI = encrpytionAlg;
        encryptionKey = encryptKeyData;
    }

    public String getSignKeyAlgorithm() {
        return signKeyAlgorithm;
    }

    public PrivateKey getPrivateKey() {
        return signPrivateKey;
    }

    public PublicKey getPublicKey() {
        return signPublicKey;
    }

    public String getSignatureMethodURI() {
        return signAlgorithm;
    }

    public String getEncrpytionAlgorithmURI() {
        return encryptionAlgorithmURI;
    }

    public int getEncrpytionKeySize() {
        return encryptionKeySize;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it change this descriptor's
     * key.
     */
    public byte[] getEncryptionKeyData() {
        return encryptionKey;
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * The flag is only read and written here; no method in this class sets it on its own.
     */
    public void setIsModified(boolean modified) {
        isModified = modified;
    }

}// AbstractDescriptor
