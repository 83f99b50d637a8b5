/*
 * Constant names for the SSO configuration and metadata XML files, a directory key string and a
 * default directory path under /WEB-INF/.
 */
package com.quavoto.sso.server.cont;

/**
 * 설정파일 정보
 */
public interface ConfigFiles {
    public static final String SSO_CONFIG_DIR = "com.tomatosystem.sso.config.dir";
    public static final String SSO_CONFIG_DEFAULT_DIR = "/WEB-INF/";

    public static final String SSO_CONFIG_FILE = "sso_config.xml";
    public static final String SSO_METADATA_FILE = "sso_metadata.xml";
}
