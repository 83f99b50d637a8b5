/*
 * Returns the single configured SPProviderId value for every request, ignoring the request itself;
 * subclasses reuse getDefaultSPID as their fallback.
 */
package com.quavoto.sso.sp.conf;

import com.quavoto.sso.server.conf.Config;

import javax.servlet.http.HttpServletRequest;

public class DefaultSPIDSelector implements SPIDSelector {
    
    public String getDefaultSPID() {
        return Config.getStringValue("SPProviderId");
    }

    public String getSPID(HttpServletRequest request) {
        return getDefaultSPID();
    }
}
