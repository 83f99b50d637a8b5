package com.quavoto.sso.sp.conf;

import javax.servlet.http.HttpServletRequest;

/**
 * Strategy for choosing the Service Provider ID per request.
 */
public interface SPIDSelector {

    /**
     * @return default sp id. 
     */
    abstract public String getDefaultSPID();
    
    /**
     * @param request
     * @return SP ID for each Service Provider.
     */
    abstract public String getSPID(HttpServletRequest request);
}
