/*
 * Finds the SSO configuration directory for a web application and opens configuration files in it.
 * A directory named by the filter init parameter wins over the context init parameter, which in
 * turn wins over the default /WEB-INF/. Both the stream methods and the directory-path methods
 * chain along that order into a final step. That step tries the value as a host filesystem
 * directory first, then as a path under the context root. A missing directory is reported on the
 * console and yields null, while a missing file inside a found directory becomes an
 * SSOFatalException.
 */
package com.quavoto.sso.server.util;

import com.quavoto.com.util.Util;
import com.quavoto.sso.com.SSOFatalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * ConfigFile取得クラス
 * 
 */
public class ConfigFileUtil extends Util {

	private ConfigFileUtil() {}

	/**
	 * 設定ファイルのInputStreamを取得する。<br>
	 * 読み込みの優先順位は以下のとおり。<br>
	 * 1.com.tomatosystem.sso.config.dir(FilterConfig)で指定されたディレクトリ内<br>
	 * 2.com.tomatosystem.sso.config.dir(ServletContext)で指定されたディレクトリ内<br>
	 * 3.ContextRootディレクトリ/WEB-INF内<br>
	 * 
	 * @param filterConfig フィルタ設定。
	 * @param fileName 設定ファイル名。
	 * @return 設定ファイルのInputStreamを返す。
	 */
	public static InputStream getConfigFileStream(FilterConfig filterConfig,String fileName){
		ServletContext servletContext = filterConfig.getServletContext();

		// A blank or whitespace-only value counts as unset, so the context-wide setting and then
		// the default apply.
		String configFileDir = filterConfig.getInitParameter("com.tomatosystem.sso.config.dir");

		if(configFileDir != null && !"".equals(configFileDir.trim())){
			return getConfigFileStream(servletContext,configFileDir,fileName);
		}else{
			return getConfigFileStream(servletContext,fileName);
		}

	}

	/**
	 * 設定ファイルのInputStreamを取得する。<br>
	 * 読み込みの優先順位は以下のとおり。<br>
	 * 1.com.tomatosystem.sso.config.dirで指定されたディレクトリ内<br>
	 * 2.ContextRootディレクトリ/WEB-INF内<br>
	 * 
	 * @param servletContext サーブレットコンテキスト。
	 * @param fileName 設定ファイル名。
	 * @return 設定ファイルのInputStreamを返す。
	 */
	public static InputStream getConfigFileStream(ServletContext servletContext,String fileName){

		// Without this parameter the directory becomes /WEB-INF/. The three-argument overload
		// resolves that under the context root unless the same path exists as a directory on the
		// host filesystem.
		String configFileDir = servletContext.getInitParameter("com.tomatosystem.sso.config.dir");
		if(configFileDir == null || "".equals(configFileDir.trim())){
			System.err.println("Config File Dir not setted.");
			System.err.println("default set : /WEB-INF/");
			configFileDir = "/WEB-INF/";
		}

		return getConfigFileStream(servletContext,configFileDir,fileName);
	}

	/**
	 * 設定ファイルのInputStreamを取得する。<br>
	 * 読み込みの優先順位は以下のとおり。<br>
	 * 1.パラメータconfigFileDirで指定されたディレクトリ内<br>
	 * 2.ContextRootディレクトリからの相対パスとしてのconfigFileDir内<br>
	 * 
	 * @param servletContext サーブレットコンテキスト。
	 * @param configFileDir 設定ファイル格納ディレクトリのパス。
	 * @param fileName 設定ファイル名。
	 * @return 設定ファイルのInputStreamを返す。
	 */
	public static InputStream getConfigFileStream(ServletContext servletContext,
												  String configFileDir,
												  String fileName){

		try{

			InputStream in = null;

			// ConfigFileDirが絶対Path
			File configDir = new File(configFileDir);
			// The value is first tried as a host filesystem directory. The file inside need not
			// exist; if it does not, the FileInputStream constructor throws, which ends as
			// SSOFatalException instead of falling back to the context root.
			if(configDir.exists() && configDir.isDirectory()){
				File configFile = new File(configDir,fileName);

				in = new FileInputStream(configFile);
			}else{
				// The container's getRealPath returns null when it cannot map the path to disk,
				// for example when the application is served from an unexpanded archive. In that
				// case the file is read as a context resource instead.
				String tmpConfFileDir = servletContext.getRealPath(configFileDir);
				if(tmpConfFileDir == null){
					// Joining with a slash can double it, e.g. /WEB-INF/ plus sso.xml gives
					// /WEB-INF//sso.xml, so the path goes through normalizeFilePath before lookup.
					// getResourceAsStream returns null when nothing is found.
					String configFile = normalizeFilePath(configFileDir + "/" + fileName);
					in = servletContext.getResourceAsStream(configFile);
				}else{
					configDir = new File(tmpConfFileDir);
					if(configDir.exists() && configDir.isDirectory()){
						File configFile = new File(configDir,fileName);
						in = new FileInputStream(configFile);
					}else{
						// Nothing is thrown on this branch and the method returns null, so callers
						// must check for a null stream.
						System.err.println(configFileDir + " is not exists or not directory");
					}
				}
			}

			return in;

		}catch(FileNotFoundException fnfe){
			// Rethrown as SSOFatalException, which callers do not have to declare, since these
			// methods have no throws clause.
			throw new SSOFatalException(fnfe);
		}

	}

	/**
	 * 設定ファイルの格納ディレクトリの絶対パスを取得する。<br>
	 * 
	 * @param servletContext サーブレットコンテキスト。
	 * @return 設定ファイル格納ディレクトリの絶対パスを返す。
	 */
	public static String getConfigFileDirPath(ServletContext servletContext){

		// Uses the same defaulting as the stream lookup, but returns a resolved directory path
		// rather than an opened file.
		String configFileDirectory = servletContext.getInitParameter("com.tomatosystem.sso.config.dir");
		if(configFileDirectory == null || "".equals(configFileDirectory.trim())){
			System.out.println("Config File Dir not setted.");
			System.out.println("default set : /WEB-INF/");
			configFileDirectory = "/WEB-INF/";
		}

		return getRealPath(servletContext,configFileDirectory);

	}

	/**
	 * 設定ファイルの格納ディレクトリの絶対パスを取得する。<br>
	 * 
	 * @param filterConfig 設定ファイル読み込み対象のフィルタ設定。
	 * @return 設定ファイル格納ディレクトリの絶対パスを返す。
	 */
	public static String getConfigFileDirPath(FilterConfig filterConfig){

		ServletContext servletContext = filterConfig.getServletContext();

		String configFileDirectory = filterConfig.getInitParameter("com.tomatosystem.sso.config.dir");

		if(configFileDirectory == null || "".equals(configFileDirectory.trim())){
			return getConfigFileDirPath(servletContext);
		}else{
			return getRealPath(servletContext,configFileDirectory);
		}

	}

	/**
	 * 実際のパスを取得します。<br>
	 * 
	 * @param servletContext サーブレットコンテキスト。
	 * @param configFileDirectory 設定ファイル格納ディレクトリ。
	 * @return 設定ファイル格納ディレクトリの絶対パスを返す。
	 */
	public static String getRealPath(ServletContext servletContext,String configFileDirectory){

		// Only the path methods pass the value through parseEnvValue; the stream methods use the
		// raw setting.
		configFileDirectory = parseEnvValue(configFileDirectory);

		File configDir = new File(configFileDirectory);
		// An existing host directory is returned unchanged; otherwise the value is mapped under
		// the context root.
		if(!configDir.exists() || !configDir.isDirectory()){
			configFileDirectory = servletContext.getRealPath(configFileDirectory);

			// A null from the container is returned as null without a message. A mapped path that
			// is not an existing directory also yields null, after a message on standard error.
			if(configFileDirectory != null){
				configDir = new File(configFileDirectory);
				if(!configDir.exists() || !configDir.isDirectory()){
					System.err.println("Config Dir is not exists : " + configFileDirectory);
					return null;
				}
			}
		}

		return configFileDirectory;
	}

}
