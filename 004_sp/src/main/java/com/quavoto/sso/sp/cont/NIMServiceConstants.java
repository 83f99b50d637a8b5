/*
 * Names shared by the NIM service requests: content-type header values, the request-parameter
 * names mod, nameid and newnameid, and the three values the mod parameter can take.
 */
package com.quavoto.sso.sp.cont;

/**
 * Constants for NIM service requests.
 */
public interface NIMServiceConstants {

    public static final String HEADER_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$

    public static final String CONTENT_TYPE_URL_Encoded = "application/x-www-form-urlencoded"; //$NON-NLS-1$

    public static final String CONTENT_TYPE_JSON = "application/json"; //$NON-NLS-1$

    /**
     * Key string under which a name-ID bean is passed; it differs in prefix from the other package
     * names here, so it must be matched exactly as written.
     */
    public static final String NIM_BEAN_PARAM = "com.exsignon.sp.nameidBean"; //$NON-NLS-1$

    public static final String NIM_SVC_PARAM_MOD = "mod"; //$NON-NLS-1$

    public static final String NIM_SVC_PARAM_NAMEID = "nameid"; //$NON-NLS-1$

    public static final String NIM_SVC_PARAM_NEWNAMEID = "newnameid"; //$NON-NLS-1$

    public static final String NIM_MOD_NEW = "new"; //$NON-NLS-1$

    public static final String NIM_MOD_UPD = "upd"; //$NON-NLS-1$

    public static final String NIM_MOD_TERMINATE = "terminate"; //$NON-NLS-1$

}
