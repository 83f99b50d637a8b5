/*
 * Wraps one GeneralLogger instance behind static methods so any code can log without holding a
 * reference. init reads levels, file name and path from a Configuration, builds a level map keyed
 * by two log types, "xml" for core messages and "sso" for proc messages, and stores the new
 * instance in the static field. Every static logging method checks that field, does nothing before
 * init has run, and otherwise forwards to the inherited log overload with its log type and a fixed
 * Level.
 */
package com.quavoto.sso.com.logging;

import com.quavoto.com.conf.Configuration;
import com.quavoto.com.logging.GeneralLogger;
import com.quavoto.com.util.Asserter;
import com.quavoto.com.util.Util;
import org.apache.log4j.Level;

import java.util.HashMap;
import java.util.Map;

import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;
import javax.servlet.http.HttpServletRequest;

public class Logger extends GeneralLogger {

	/**
	 * Default for CoreLogLevel; it matches the Level.ERROR fallback that init gives to
	 * Level.toLevel.
	 */
	public static final String DEF_CORE_LOG_LEVEL = LogConfigConstants.LOG_LEVEL_ERROR;

	public static final String DEF_PROC_LOG_LEVEL = LogConfigConstants.LOG_LEVEL_INFO;

	public static final String DEF_LOG_FILE_NAME = "saml_sso_log";

	/**
	 * Key under which init stores the core level, and which every XMLApi method and isCoreDebug
	 * pass to the inherited methods; PROC_LOG_TYPE plays the same role for the proc methods.
	 */
	private static final String CORE_LOG_TYPE = "xml";

	private static final String PROC_LOG_TYPE = "sso";

	/**
	 * Shared instance set only by init; until then it is null, which turns every static logging
	 * call into a no-op and makes both debug checks return false.
	 */
	private static Logger logger = null;

	/** 생성자 */
	public Logger(String filePath, String fileName, Map logLevel) {
		super(filePath, fileName, logLevel);
	}

	/** 설정값으로 로거를 초기화 (이미 초기화된 경우 무시) */
	public synchronized static void init(Configuration config){
		// Repeated calls keep an instance that reports isInit() true; if an instance exists but
		// isInit() returns false, the rest of the method builds and stores a replacement.
		if(logger!=null && logger.isInit()){return;}
		
		String coreLogLevel = Asserter.getNotNullData(config
				.getStrValue(LogConfigConstants.CORE_LOG_LEVEL),
				Logger.DEF_CORE_LOG_LEVEL);
		String proLogLevel = Asserter.getNotNullData(config
				.getStrValue(LogConfigConstants.PROC_LOG_LEVEL),
				Logger.DEF_PROC_LOG_LEVEL);

		Map logLevel = new HashMap();
		// log4j's Level.toLevel ignores case and returns the supplied default for an unknown name,
		// so "debug" gives DEBUG while "VERBOSE" gives ERROR here and INFO for the proc entry.
		logLevel.put(Logger.CORE_LOG_TYPE, Level
				.toLevel(coreLogLevel,Level.ERROR));
		logLevel.put(Logger.PROC_LOG_TYPE, Level
				.toLevel(proLogLevel,Level.INFO));

		String logFileNm = Asserter.getNotNullData(config
				.getStrValue(LogConfigConstants.LOG_FILE_NAME),
				Logger.DEF_LOG_FILE_NAME);

		// Read without a default so that a missing or empty path can be handled below.
		String logFilePath = config
				.getStrValue(LogConfigConstants.LOG_FILE_PATH);

		if (Asserter.isNullOrEmpty(logFilePath)) {
			// For example, with user.dir set to /opt/app the logs go under /opt/app/sso_logs/;
			// String.valueOf turns an unset property into the text "null" instead of failing.
			logFilePath = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
					.append("/sso_logs/").toString();
		}else{
			// Only a configured path goes through Util.parseEnvValue; the default path built above
			// does not.
			logFilePath = Util.parseEnvValue(logFilePath);
		}
		
		// Replaces any previous instance; the static methods use whichever instance the field
		// holds when they are called.
		logger = new Logger(logFilePath, logFileNm, logLevel);
	}

	/**
	 * core debug 모드인지 여부 리턴
	 * @return boolean
	 */
	public static boolean isCoreDebug() {
		// Before init there is no level map to consult, so debug is reported as off.
		if(logger==null){return false;}
		return logger.isDebugEnabled(CORE_LOG_TYPE);
	}

	/**
	 * proc debug 모드인지 여부 리턴
	 * @return boolean
	 */
	public static boolean isProcDebug() {
		if(logger==null){return false;}
		return logger.isDebugEnabled(PROC_LOG_TYPE);
	}

	/** XML Debug 메세지 */
	public static void debugXMLApi(String message) {
		// Each core method follows this pattern: drop the message when uninitialized, otherwise
		// pass the core type and a fixed level to the inherited log overload matching the argument
		// types.
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, Level.DEBUG);
	}

	/** XML Debug 메세지 */
	public static void debugXMLApi(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, t, Level.DEBUG);
	}

	/** XML Info 메세지 */
	public static void infoXMLApi(String message) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, Level.INFO);
	}

	/** XML Info 메세지 */
	public static void infoXMLApi(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, t, Level.INFO);
	}

	/** XML Warn 메세지 */
	public static void warnXMLApi(String message) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, Level.WARN);
	}

	/** XML Warn 메세지 */
	public static void warnXMLApi(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, t, Level.WARN);
	}

	/** XML Error 메세지 */
	public static void errorXMLApi(String message) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, Level.ERROR);
	}

	/** XML Error 메세지 */
	public static void errorXMLApi(Throwable t) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, t, Level.ERROR);
	}

	/** XML Error 메세지 */
	public static void errorXMLApi(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(CORE_LOG_TYPE, message, t, Level.ERROR);
	}

	/** Proc Trace 메세지 */
	public static void traceProc(String message) {
		// The proc methods follow the same pattern with PROC_LOG_TYPE; TRACE is not among the
		// names in LogConfigConstants.LOG_VALUE_LIST, though Level.toLevel in init accepts it.
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, Level.TRACE);
	}
	
	/** Proc Trace 메세지 */
	public static void traceProc(String message, ModificationItem[] modItems) {
		if(logger==null){return;}
		// ModificationItem and Attributes are JNDI directory types, so these overloads hand
		// directory changes and entries to the inherited log method.
		logger.log(PROC_LOG_TYPE, message, modItems, Level.TRACE);
	}
	
	/** Proc Trace 메세지 */
	public static void traceProc(String message, Attributes attributes) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, attributes, Level.TRACE);
	}

	/** Proc Trace 메세지 */
	public static void traceProc(Throwable t) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, t, Level.TRACE);
	}

	/** Proc Trace 메세지 */
	public static void traceProc(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, t, Level.TRACE);
	}

	/** Proc Trace 메세지 */
	public static void traceProc(String strSql, Object[] param) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, strSql, param, Level.TRACE);
	}

	/** Proc Trace 메세지 */
	public static void traceProc(HttpServletRequest request) {
		// The whole servlet request is handed over; what is written from it is decided by the
		// inherited log method.
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, request, Level.TRACE);
	}

	/** Proc Debug 메세지 */
	public static void debugProc(String message) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, Level.DEBUG);
	}
	
	/** Proc Debug 메세지 */
	public static void debugProc(String message, ModificationItem[] modItems) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, modItems, Level.DEBUG);
	}

	/** Proc Debug 메세지 */
	public static void debugProc(String message, Attributes attributes) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, attributes, Level.DEBUG);
	}

	/** Proc Debug 메세지 */
	public static void debugProc(Throwable t) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, t, Level.DEBUG);
	}

	/** Proc Debug 메세지 */
	public static void debugProc(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, t, Level.DEBUG);
	}
	

	/** Proc Debug 메세지 */
	public static void debugProc(String strSql, Object[] param) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, strSql, param, Level.DEBUG);
	}

	/** Proc Debug 메세지 */
	public static void debugProc(HttpServletRequest request) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, request, Level.DEBUG);
	}

	/** Proc Info 메세지 */
	public static void infoProc(String message) {
		// Unlike the trace and debug groups, info has no ModificationItem, Attributes or lone
		// Throwable overloads.
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, Level.INFO);
	}

	/** Proc Info 메세지 */
	public static void infoProc(String message, Throwable t) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, t, Level.INFO);
	}

	/** Proc Info 메세지 */
	public static void infoProc(String strSql, Object[] param) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, strSql, param, Level.INFO);
	}

	/** Proc Info 메세지 */
	public static void infoProc(HttpServletRequest request) {
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, request, Level.INFO);
	}
	
	/** Proc Warn 메세지 */
	public static void warnProc(String message){
		// The warn and error proc methods take only a message, a throwable, or both.
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, Level.WARN);
	}

	/** Proc Warn 메세지 */
	public static void warnProc(Throwable t){
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, t, Level.WARN);
	}
	
	/** Proc Warn 메세지 */
	public static void warnProc(String message, Throwable t){
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, t, Level.WARN);
	}
	
	/** Proc Error 메세지 */
	public static void errorProc(String message){
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, message, Level.ERROR);
	}

	/** Proc Error 메세지 */
	public static void errorProc(Throwable t){
		if(logger==null){return;}
		logger.log(PROC_LOG_TYPE, t, Level.ERROR);
	}

	/** Proc Error 메세지 */
	public static void errorProc(String message, Throwable t){
		if(logger==null){return;}
		// The same null check as everywhere else means errors reported before init are dropped
		// without any output.
		logger.log(PROC_LOG_TYPE, message, t, Level.ERROR);
	}
	
}
