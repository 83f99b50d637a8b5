// Stand-in for an identity provider: it answers the SP example; a sign-in service is not rebuilt.
package com.quavoto.sso.idp;

import com.quavoto.com.conf.Configuration;
import com.quavoto.com.util.Util;
import com.quavoto.sso.com.SSOFatalException;
import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.Initializer;
import com.quavoto.sso.saml.SAMLParseException;
import com.quavoto.sso.saml.metadata.EntitiesDescriptor;
import com.quavoto.sso.saml.metadata.EntityDescriptor;
import com.quavoto.sso.saml.metadata.KeyDescriptor;
import com.quavoto.sso.saml.metadata.SPSSODescriptor;
import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.socket.SocketServer;
import com.quavoto.sso.server.util.KeyUtil;

import java.io.InputStream;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the identity-provider stand-in from the SP example's sso_config.xml and sso_metadata.xml
 * (copied into this web application by the build), its own private key, and the management
 * server on the example's ManageServerPort.
 */
public class IdPBootstrap implements ServletContextListener {

	private SocketServer manageServer;

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		ServletContext context = servletContextEvent.getServletContext();
		Config.init(context.getResourceAsStream("/WEB-INF/sso_config.xml"));
		// the example's log settings, in a log file of the IdP's own
		Logger.init(new Configuration() {
			public String getStrValue(String name) {
				return "LogFileName".equals(name) ? "idp.log" : Config.getStringValue(name);
			}
		});
		Initializer.init(context);

		try {
			EntitiesDescriptor metadata = readMetadata(context);
			removePrivateKeys(metadata);
			DescriptorFactory.config(metadata, context);
			IdP.setPrivateKey(KeyUtil.getPrivateKey(context.getResourceAsStream("/WEB-INF/keys/idp_private.der"),
					DescriptorFactory.getIDPDescriptor().getSignKeyAlgorithm()));
		} catch (Exception e) {
			Logger.errorProc(e);
			throw new SSOFatalException(e);
		}

		manageServer = new SocketServer("IdPManageServer", Config.getIntValue("ManageServerPort"), IdPSocketProcessor.class);
		manageServer.start();
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		manageServer.setStop();
		manageServer.interrupt();
	}

	/**
	 * The metadata as this web application holds it.
	 */
	static EntitiesDescriptor readMetadata(ServletContext context) throws SAMLParseException {
		InputStream in = context.getResourceAsStream("/WEB-INF/sso_metadata.xml");
		try {
			EntitiesDescriptor metadata = new EntitiesDescriptor();
			metadata.unmarshal(in);
			return metadata;
		} finally {
			Util.release(in);
		}
	}

	/**
	 * Drops the service providers' private keys: their files are not in this web application.
	 */
	private void removePrivateKeys(EntitiesDescriptor metadata) {
		EntityDescriptor entityDescriptor = (EntityDescriptor) metadata.getEntityDescriptors().get(0);
		Iterator spDescriptors = entityDescriptor.getSPSSODescriptors().iterator();
		while (spDescriptors.hasNext()) {
			Iterator keyDescriptors = ((SPSSODescriptor) spDescriptors.next()).getKeyDescriptors().iterator();
			while (keyDescriptors.hasNext()) {
				KeyDescriptor keyDescriptor = (KeyDescriptor) keyDescriptors.next();
				if ("PrivateKey".equals(keyDescriptor.getKeyInfo().getKeyName().getData())) {
					keyDescriptors.remove();
				}
			}
		}
	}
}
