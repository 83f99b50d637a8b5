/*
 * Names the log level values and the configuration keys that Logger.init reads to set the core and
 * proc levels and the log file location.
 */
package com.quavoto.sso.com.logging;

/**
 * 로그 콘피그 Constants 인터페이스 클래스 
 */
public interface LogConfigConstants {
	public static final String LOG_LEVEL_ALL = "ALL";
	public static final String LOG_LEVEL_OFF = "OFF";
	public static final String LOG_LEVEL_DEBUG = "DEBUG";
	public static final String LOG_LEVEL_INFO = "INFO";
	public static final String LOG_LEVEL_WARN = "WARN";
	public static final String LOG_LEVEL_ERROR = "ERROR";

	/**
	 * Keys looked up through Configuration.getStrValue; the level names above are the values these
	 * keys are meant to hold.
	 */
	public static final String CORE_LOG_LEVEL = "CoreLogLevel";
	public static final String PROC_LOG_LEVEL = "ProcLogLevel";

	public static final String LOG_FILE_PATH = "LogFilePath";
	public static final String LOG_FILE_NAME = "LogFileName";

	public static final String[] LOG_VALUE_LIST = new String[] { LOG_LEVEL_ALL,
			LOG_LEVEL_OFF, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARN,
			LOG_LEVEL_ERROR };

}
