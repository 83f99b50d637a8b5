/*
 * Picks a service-provider ID from the host part of the request URL. It builds a configuration key
 * from a configurable prefix plus the host name and looks that key up. It returns the value found,
 * or falls back to the inherited default ID when the lookup gives nothing usable or the URL cannot
 * be parsed.
 */
package com.quavoto.sso.sp.conf;

import com.quavoto.sso.com.logging.Logger;
import com.quavoto.com.util.Asserter;
import com.quavoto.sso.server.conf.Config;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class ConfigBasedSPIDSelector extends DefaultSPIDSelector {

    /**
     * Configuration key whose value is prepended to every host lookup; for example prefix "sp."
     * and host "host1" give the key "sp.host1".
     */
    public static final String PARAMETER_PREFIX = "ConfigBasedSPIDSelector.prefix"; //$NON-NLS-1$

    /**
     * Filled on first use; an empty string means no prefix and also stops the setting from being
     * read again.
     */
    private String paramPrefix;

    @Override
    public String getSPID(HttpServletRequest request) {
        StringBuffer requestURL = request.getRequestURL();
	    Logger.debugProc( new StringBuffer("Request URL : ").append(requestURL).toString());
        try {
            URL url = new URL(requestURL.toString());
            // getHost drops the port, so every port of one host maps to the same key.
            String host = url.getHost();
            String param = new StringBuffer(getParameterPrefix()).append(host).toString();
            String spId = Config.getStringValue(param);
            Logger.debugProc( new StringBuffer("Parameter Name : ").append(param)
                            .append(", Host Name : ").append(host)
                            .append(", SP ID : ").append(spId).toString());
            if (Asserter.isNotNullAndNotEmpty(spId)) {
                return spId;
            }
        } catch (MalformedURLException e) {
            Logger.errorProc(e);
        }
        // Reached when the per-host value is absent or empty, and also after a malformed URL.
        return getDefaultSPID();
    }

    private String getParameterPrefix() {
        if (paramPrefix == null) {
            String paramPrefix = Config.getStringValue(PARAMETER_PREFIX);
            if (Asserter.isNotNullAndNotEmpty(paramPrefix)) {
                this.paramPrefix = paramPrefix.trim();
            } else {
                this.paramPrefix = ""; //$NON-NLS-1$
            }
        }
        return paramPrefix;
    }
}
