/*
 * Error message constants for the service-provider side, added to those inherited from ErrorCode.
 */
package com.quavoto.sso.sp.cont;

import com.quavoto.sso.server.cont.ErrorCode;

/**
 * The values are full English phrases rather than short codes, so code that compares or displays
 * them depends on the exact text; changing a value changes that behaviour.
 */
public interface SPErrorCode extends ErrorCode {

    public static final String SAML_SP_SIGN_FAIL = "Request Sign Fail";
    
    public static final String SAML_SP_AUTH_DATA_MISSING = "User id is null";

    public static final String SAML_SP_NOT_BEFORE_VALIDATION = "Assertion Not Before Validation";

    public static final String SAML_SP_NOT_ON_OR_AFTER_VALIDATION = "Assertion Not On Or After Validation";
    
    public static final String SAML_SP_RECIPIENT_UNMATCH = "Recipient Unmatch";
    
    public static final String SAML_SP_ADDRESS_MISMATCH = "Client Address Mismatch";
    
    public static final String SAML_SP_AUDIENCE_MISMATCH = "Audience Mismatch";
    
    public static final String SAML_SP_DESCRIPTOR_NOT_FOUND = "Service Provider Configuration Not Found";
    
    public static final String AUTH_ASSERTION_SERVICE_NOT_FOUNT = "IDP Auth Assertion Service Not Found";
    
    public static final String AUTHENTICATOR_CLASS_NOT_FOUND = "Authenticator Class Not Found";
    
    public static final String ACCEPT_USER_ID_NOT_FOUND = "Accept User ID Not Found";
}
