/*
 * Holds one process-wide copy of the SAML metadata. It keeps the parsed entities descriptor, an
 * identity-provider view built from its first entity, and service-provider views keyed by ID. The
 * static init methods parse a file or stream, and configEntitiesDescriptor builds the views and
 * swaps them in. The static getters read those views back, and save writes the entities descriptor
 * back to the file it came from. All state sits in one shared instance, so a later init or config
 * replaces what every caller sees. Only the file-based init records a path, so save writes only
 * after that init.
 */
package com.quavoto.sso.server.conf;

import com.quavoto.com.util.Util;
import org.w3c.dom.Document;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.core.Signature;
import com.quavoto.sso.saml.metadata.EntitiesDescriptor;
import com.quavoto.sso.saml.metadata.EntityDescriptor;
import com.quavoto.sso.saml.metadata.IDPSSODescriptor;
import com.quavoto.sso.saml.metadata.SPSSODescriptor;
import com.quavoto.sso.saml.util.SAMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public abstract class DescriptorFactory {
	/**
	 * The single anonymous instance behind every static method; the class is abstract, and this is
	 * the only instance created in this file.
	 */
	private static DescriptorFactory descriptorFactory = new DescriptorFactory(){};
	private EntitiesDescriptor entitiesDescriptor;
    private IDPDescriptor idpDescriptor;
    private Map spDescriptors;
    /**
     * Absolute path of the loaded metadata file; it is null after the stream-based init, which
     * makes saveConfig log an error and stop.
     */
    private String metadataRealPath;
    /**
     * Static flag, set true only when a load ends with an identity-provider view in place; config
     * does not touch it.
     */
    private static boolean inited = false;
    
    public static boolean hasInit(){
        return inited;
    }
    
	private void initialize(String configFileDir, String configFileName, ServletContext servletContext) {
		File file = new File(configFileDir, configFileName);
        // The path is recorded before the existence check, so it stays as the save target even
        // when the file is missing.
        metadataRealPath = file.getAbsolutePath();
		if (!file.exists()){
			Logger.warnProc(metadataRealPath + " file not exist. must config metadata file."); //$NON-NLS-1$
			// A missing file only logs a warning; the previous views and the inited flag stay as
			// they were.
			return;
		}
		
		EntitiesDescriptor entitiesDescriptor = new EntitiesDescriptor();
		InputStream in = null;
		try {
            in = new FileInputStream(file);
			entitiesDescriptor.unmarshal(in);
		} catch (FileNotFoundException e) {
		    Logger.errorProc(e);
			throw new SSOFatalException(e);
		} catch (SAMLParseException e) {
		    Logger.errorProc(e);
		    throw new SSOFatalException(e);
		} finally {
			// Runs in finally, so the stream reaches Util.release whether unmarshal succeeds or
			// throws.
			Util.release(in);
		}
		
		configEntitiesDescriptor(entitiesDescriptor, servletContext);
		// If the document held no entities, configEntitiesDescriptor returned early, and this flag
		// then reflects the previous identity-provider view.
		inited = idpDescriptor != null;
	}
	
	private void initialize(InputStream in, ServletContext servletContext) {
	    EntitiesDescriptor entitiesDescriptor = new EntitiesDescriptor();
        try {
            entitiesDescriptor.unmarshal(in);
        } catch (SAMLParseException e) {
            Logger.errorProc(e);
            throw new SSOFatalException(e);
        } finally {
            // The caller's stream is handed to Util.release here too, so callers should not reuse
            // it after init.
            Util.release(in);
        }
        
        configEntitiesDescriptor(entitiesDescriptor, servletContext);
        inited = idpDescriptor != null;
    }
	
    private void configEntitiesDescriptor(EntitiesDescriptor entitiesDescriptor, ServletContext servletContext) {
        if (entitiesDescriptor == null) {
            return;
        }
        
    	List entityDescriptors = entitiesDescriptor.getEntityDescriptors();
    	if (entityDescriptors == null || entityDescriptors.size() == 0) {
    		return;
    	}
    	
    	// Only the first entity feeds the views; any later entities stay in the stored entities
    	// descriptor and are still written out by save.
    	EntityDescriptor entityDescriptor = (EntityDescriptor)entityDescriptors.get(0);
    	IDPSSODescriptor idpSSODescriptor = entityDescriptor.getIDPSSODescriptor();
    	IDPDescriptor idpDescriptor = new IDPDescriptor(idpSSODescriptor, servletContext);
		Map spDescs = new HashMap();
    	
    	List spSSODescriptors = entityDescriptor.getSPSSODescriptors();
		if (spSSODescriptors != null && spSSODescriptors.size() > 0){
			SPSSODescriptor spSSODescriptor = null;
			Iterator spDescIterator = spSSODescriptors.iterator();
			SPDescriptor spDesc;
			while (spDescIterator.hasNext()) {
				spSSODescriptor = (SPSSODescriptor)spDescIterator.next();
				spDesc = new SPDescriptor(spSSODescriptor, servletContext);
				// Keyed by the SP descriptor ID, so two SPs with the same ID leave only the later
				// one in the map.
				spDescs.put(spSSODescriptor.getID(), spDesc);
			}
		}
		
    	// The three fields are assigned only after every view is built, so a constructor that
    	// throws leaves the previous configuration intact.
    	this.entitiesDescriptor = entitiesDescriptor;
		this.idpDescriptor = idpDescriptor;
		this.spDescriptors = spDescs;
    }
    
    private void saveConfig() throws Exception {
    	if (metadataRealPath == null) {
    		Logger.errorProc("Metadata File Path is null.");
    		return;
    	}
    	Signature signature = entitiesDescriptor.getSignature();
        if (signature != null) {
            IDPDescriptor idpDescriptor = getIDPDescriptor();
            // Set before marshal so that marshal sees the identity provider's current private key
            // and signature method.
            signature.setPrivateKey(idpDescriptor.getPrivateKey());
            signature.setSignatureMethod(idpDescriptor.getSignatureMethodURI());
        }
        
        Document dom = entitiesDescriptor.marshal();
        
        File imsiFile = null;
		FileOutputStream tmpOut = null;
		try {
			// The whole document is written to the path plus ".tmp" first, so a failing transform
			// throws before the original file is touched.
			imsiFile = new File(metadataRealPath + ".tmp");
			if (!imsiFile.exists()) {
				imsiFile.createNewFile();  
			}
			
			tmpOut = new FileOutputStream(imsiFile);
			SAMLUtil.transform(dom, tmpOut);
		} finally {
			Util.release(tmpOut);
		}
		
		File srcFile = new File(metadataRealPath);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date(System.currentTimeMillis());
		// The backup name appends a 14-digit yyyyMMddHHmmss stamp, so metadata.xml becomes
		// metadata.xml followed by a dot and the stamp. An existing backup from the same second is
		// deleted first so the rename target is free.
		File newFile = new File(metadataRealPath + "." + sdf.format(now));
		if (newFile.exists()) {
			newFile.delete();
		}
		srcFile.renameTo(newFile);
		srcFile = new File(metadataRealPath);
		if (srcFile.exists()) {
			srcFile.delete();
		}
		
		// Last step: the temporary file takes the original name, which was renamed away or deleted
		// just before.
		imsiFile.renameTo(srcFile);
	}
	
	public static void init(String configFileDir, String configFileName, ServletContext servletContext) {
        descriptorFactory.initialize(configFileDir, configFileName, servletContext);
	}
	
	public static void init(InputStream in, ServletContext servletContext) {
	    // Clearing the path makes a later save log an error and return instead of writing a file.
	    descriptorFactory.metadataRealPath = null;
	    descriptorFactory.initialize(in, servletContext);
    }
	
	public static void config(EntitiesDescriptor entitiesDescriptor, ServletContext servletContext) {
	    descriptorFactory.configEntitiesDescriptor(entitiesDescriptor, servletContext);
    }
	
	public static void save() throws Exception {
	    descriptorFactory.saveConfig();
	}
	
	public static IDPDescriptor getIDPDescriptor() {
		return descriptorFactory.idpDescriptor;
	}
	
	/**
	 * Returns a read-only view over the current map, or null before any configuration. A later
	 * config installs a new map, so an old view keeps showing the old SPs.
	 */
	public static Collection getSPDescriptors(){
	    Map spDescs = descriptorFactory.spDescriptors;
	    if (spDescs != null){
	        return Collections.unmodifiableCollection(spDescs.values());
	    }
	    return null;
	}
	
	public static Collection getSPIDs() {
	    Map spDescs = descriptorFactory.spDescriptors;
        if (spDescs != null) {
            return Collections.unmodifiableCollection(spDescs.keySet());
        }
        return null;
    }
	
	/**
	 * HashMap iteration order decides which SP comes first, not the order in the metadata.
	 */
	public static SPDescriptor getFirstSPDescriptor() {
	    Collection spDescs = getSPDescriptors();
	    if (spDescs == null) {
	        return null;
	    }
	    
	    Iterator spDescIter = spDescs.iterator();
	    if (spDescIter.hasNext()) {
	        return (SPDescriptor)spDescIter.next();
	    }
	    return null;
	}
	
	public static SPDescriptor getSPDescriptor(String id){
		Map spDescs = descriptorFactory.spDescriptors;
		if (spDescs != null){
			return (SPDescriptor) spDescs.get(id);
		}
		return null;
	}
	
	public static EntitiesDescriptor getEntitiesDescriptor() {
		return descriptorFactory.entitiesDescriptor;
	}
}
