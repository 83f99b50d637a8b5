/*
 * Loads the SSO configuration and metadata and starts the management client, either as a servlet
 * context listener or when called by AuthFilter with its filter configuration. Both boot paths
 * read sso_config.xml from a config directory if one is found, or else as a stream, then share the
 * remaining setup; destroy stops the management client.
 */
package com.quavoto.sso.sp;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.sso.saml.Initializer;
import com.quavoto.sso.server.conf.Config;
import com.quavoto.sso.server.conf.DescriptorFactory;
import com.quavoto.sso.server.util.ConfigFileUtil;
import com.quavoto.sso.sp.man.ManageClient;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Bootstrap implements ServletContextListener{

	public Bootstrap() {

	}

	public void contextInitialized(ServletContextEvent servletContextEvent) {

		ServletContext servletContext = servletContextEvent.getServletContext();
		boot(servletContext);
	}
	
	/**
	 * boots from a filter's configuration
	 */
	public void boot(FilterConfig filterConfig){

		String configFileDir = ConfigFileUtil.getConfigFileDirPath(filterConfig);
		if(configFileDir != null){
			Config.init(configFileDir, "sso_config.xml");
		}else{
			// When no directory is found, this path streams the config through the filter
			// configuration, but the metadata is later streamed through the servlet context.
			Config.init(ConfigFileUtil.getConfigFileStream(filterConfig, "sso_config.xml"));
		}
		
		ServletContext servletContext = filterConfig.getServletContext();
		configMiscellaneous(configFileDir, servletContext);
	}

	/**
	 * boots from the servlet context
	 */
	public void boot(ServletContext servletContext){

		String configFileDir = ConfigFileUtil.getConfigFileDirPath(servletContext);
		if(configFileDir != null){
			Config.init(configFileDir, "sso_config.xml");
		}else{
			Config.init(ConfigFileUtil.getConfigFileStream(servletContext, "sso_config.xml"));
		}
		configMiscellaneous(configFileDir, servletContext);
	}
	
	/**
	 * Order matters: the logger is built from the configuration loaded just before, and the
	 * management client starts only if the metadata loaded.
	 */
	private void configMiscellaneous(String configFileDir, ServletContext servletContext){
		
		Logger.init(Config.getConfInstance());
		Initializer.init(servletContext);
		
		if(configFileDir != null){
			DescriptorFactory.init(configFileDir, "sso_metadata.xml", servletContext);
		}else{
			DescriptorFactory.init(ConfigFileUtil.getConfigFileStream(servletContext, "sso_metadata.xml"), servletContext);
		}
		
		if(DescriptorFactory.hasInit()){
			ManageClient.clientStart();
		}
	}
	
	public void contextDestroyed(ServletContextEvent servletContextEvent) {

		ServletContext servletContext = servletContextEvent.getServletContext();
		this.destroy(servletContext);
	}
	
	public void destroy(ServletContext servletContext){
		
		ManageClient.clientStop();
	}

}
