/*
 * Constants shared by the service-provider code: integer status codes, HTTP header names, session
 * attribute names and configuration keys. It extends ConfigurationConstants so that implementers
 * inherit those names as well.
 */
package com.quavoto.sso.sp.cont;

import com.quavoto.sso.server.cont.ConfigurationConstants;

public interface SPServerConstants extends ConfigurationConstants {

    /**
     * 401 is the standard HTTP Unauthorized status; the other SC_ values are codes of this program
     * and must stay distinct from one another.
     */
    public static final int SC_SAML_AUTH = 401;

    /**
     *  User Create Failed.
     */
    public static final int SC_SAML_AUTH_NOT_CREATE = 499;
    
    /**
     *  Single logout request.
     */
    public static final int SC_SAML_SLO_REQUEST = 470;
        
    public static final int SC_SAML_AUTH_ASSERT = 399;
    
    public static final int SC_SAML_ID_FEDERATE = 370;
   
    public static final int SC_SAML_NIM_REQ = 380;
    
    /**
     * The HEADER_ values are request or response header names and are compared as plain strings.
     */
    public static final String HEADER_FORCE_AUTHN = "Force-Authn";
     
    public static final String HEADER_ACCEPT_USER = "Accept-User";
    
    public static final String HEADER_KEEP_LOGIN = "Keep-Login";
    
    public static final String HEADER_PERSISTENT_COOKIE = "Persistent-Cookie";
    
    /** Session attribute name. */
    public static final String ATTR_NM_IS_SESSION_LOCK = "saml.sso.is.session.lock";

    /**
     * This key and the other *Class keys name configuration entries holding fully qualified class
     * names; SP_ID_SELECTOR_CLASS, for example, is read by SPIDSelectorFactory.init.
     */
    public static final String AUTHENTICATOR_CLASS = "SSOAuthenticatorClass";

    public static final String NAMEID_MANAGER_CLASS = "NameIDManagerClass";

    public static final String NAMEID_MANAGE_URL = "NameIDManageURL";

    public static final String SP_ID_SELECTOR_CLASS = "SPIDSelectorClass"; //$NON-NLS-1$

    /**
     * Session attribute name of user information.
     */
    public static final String SESSION_ATTR_NAME_USER_INFO = "com.quavoto.sso.saml.sp.session.user_info"; //$NON-NLS-1$

    public static final String SESSION_ATTR_ASSERTION_STATEMENT = "com.quavoto.sso.saml.sp.session.assertion.statements"; //$NON-NLS-1$

    public static final String PROCESS_CONTINUE = "Process_Continue";  
   
    /**
     * Configuration keys for how the remote user value is encoded: its charset, Base64 and URL
     * encoding.
     */
    public static final String REMOTE_USER_CHARSET    = "remote-user-charset";

    public static final String REMOTE_USER_BASE64     = "remote-user-base64";

    public static final String REMOTE_USER_URLENCODE  = "remote-user-urlencode";

}
