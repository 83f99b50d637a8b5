/*
 * Finds the NameIDManager for a service provider. It reads the class name from the provider
 * descriptor's "NameIDManagerClass" attribute, loads that class through the thread context class
 * loader and creates it with its no-argument constructor. The first instance created is cached on
 * this factory and returned on later calls whatever spID they pass. A missing class name gives
 * null with a warning. A load or instantiation failure is logged and also gives null, leaving the
 * cache empty so the next call tries again.
 */
package com.quavoto.sso.sp.nameid;

import com.quavoto.com.util.Asserter;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.conf.SPDescriptor;
import com.quavoto.sso.server.nameid.NameIDManager;

public class NameIDManagerFactory {
	private NameIDManager nameIDManager;
	
	public NameIDManager getNameIDManager(String spID) {
		if (nameIDManager == null) {
			String nameIDManagerClassName = getNameIDManagerClassName(spID);
			if (Asserter.isNullOrEmpty(nameIDManagerClassName)) {
				Logger.warnProc("NameIDManager Undefined");
				return null;
			}
			nameIDManager = createNameIDManager(nameIDManagerClassName);
		}

		return nameIDManager;
	}
	
	public String getNameIDManageURL(String spID) {
		SPDescriptor spDescriptor = DescriptorFactory.getSPDescriptor(spID);
		return spDescriptor.getAttribute("NameIDManageURL");
	}

	private String getNameIDManagerClassName(String spID) {
		SPDescriptor spDescriptor = DescriptorFactory.getSPDescriptor(spID);
		return spDescriptor.getAttribute("NameIDManagerClass");
	}
	
	private NameIDManager createNameIDManager(String className) {
		NameIDManager nameIDManager = null;
		
		try {
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			Class nameIDManagerClass = contextClassLoader.loadClass(className);
			// Needs an accessible no-argument constructor; the three checked failures caught below
			// are logged and leave the result null.
			nameIDManager = (NameIDManager)nameIDManagerClass.newInstance();
		} catch (ClassNotFoundException e) {
			Logger.errorProc(e);
		} catch (InstantiationException e) {
			Logger.errorProc(e);
		} catch (IllegalAccessException e) {
			Logger.errorProc(e);
		}
		
		return nameIDManager;
	}
}
