/*
 * Sets up the XML security library and the SAML object mapping at servlet startup. The config path
 * comes from a context init parameter and is looked up as a web resource, then on the context
 * class loader, then as a file. If any lookup finds it, the path goes into the library's config
 * system property before Init.init(). SAMLObjectFactory.init() runs afterwards in every case.
 */
package com.quavoto.sso.saml;

import org.apache.xml.security.Init;
import com.quavoto.sso.com.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

public class Initializer {
	public static final String XML_API_CONFIG_FILE_PATH = "com.quavoto.xml.configFile";
	
	private Initializer() {		
	}
	
	public static void init(ServletContext servletContext) {
		InputStream is = null;
		String configFile = servletContext.getInitParameter(XML_API_CONFIG_FILE_PATH);
		
		Logger.debugXMLApi("## configFile(" + XML_API_CONFIG_FILE_PATH + ")" + configFile);
		if(configFile != null && !"".equals(configFile)) {
			is = servletContext.getResourceAsStream(configFile);
			Logger.debugXMLApi("## ServletContext InputStream : " + is);
			if(is == null) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();	
				
				is = cl.getResourceAsStream(configFile);
				Logger.debugXMLApi("## ClassLoader InputStream : " + is);
				if(is == null) {
					File file = new File(configFile);
					if(file.exists()) {
						try {
							is = new FileInputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					Logger.debugXMLApi("## File InputStream : " + is);
				}
			}
		}
		
		
		if(is == null) {
			Init.init();
		} else {
			// The raw parameter value is stored, whichever of the three lookups found it.
			System.setProperty("org.apache.xml.security.resource.config", configFile);
			try {
				Init.init();
			} finally {
				// The stream only showed that the file is there; it is closed whatever its source.
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		SAMLObjectFactory.init();
	}
}
