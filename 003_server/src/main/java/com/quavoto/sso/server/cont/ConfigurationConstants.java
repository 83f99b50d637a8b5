/*
 * Collects the string keys used for SSO configuration entries, HTTP header and parameter names,
 * and two default assertion time offsets in minutes. Because it extends LogConfigConstants, any
 * class implementing it also sees the logging keys without a separate import.
 */
package com.quavoto.sso.server.cont;

import com.quavoto.sso.com.logging.LogConfigConstants;

/**
 * Configuration keys and default values.
 */
public interface ConfigurationConstants extends LogConfigConstants {

    // for assertion
    public static final int DEFAULT_ASSERTION_NOT_BEFORE_MINUTES = -5;
    /**
     * The two defaults are minute offsets, negative for the lower bound and positive for the
     * upper. If both are applied to the same instant, they span 15 minutes, from 5 before to 10
     * after.
     */
    public static final int DEFAULT_ASSERTION_NOT_ON_OR_AFTER_MINUTES = 10;

    /**
     * Configuration keys paired by name with the two minute defaults above.
     */
    public static final String ASSERTION_NOT_BEFORE_MINUTES     = "AssertionNotBeforeMinutes";
    public static final String ASSERTION_NOT_ON_OR_AFTER_MINUTES = "AssertionNotOnOrAfterMinutes";
    public static final String MANAGE_SERVER_USE     = "ManageServerUse";
    public static final String MANAGE_CLIENT_USE     = "ManageClientUse";
    public static final String MANAGE_SERVER_HOST     = "ManageServerHost";
    public static final String MANAGE_SERVER_PORT     = "ManageServerPort";

    public static final String SP_PROVIDER_ID     = "SPProviderId";
    public static final String METADATA_RESOLUTION_ENABLED     = "MetadataResolutionEnabled";
    public static final String WANT_NAME_ID_ENCRYPTION     = "WantNameIDEncryption";
    public static final String SSO_AUTHNCONTEXTCLASSREF     = "AuthnContextClassRef";
    public static final String AUDIENCE_RESTRICTION_URL     = "AudienceRestrictionURL";
    public static final String WANT_RECIPIENT_CHECK     = "WantRecipientCheck";
    public static final String ASSERTION_CONSUMER_SERVICE     = "AssertionConsumerService";
    public static final String ASSERTION_CONSUMER_SERVICE_LOCATION     = "AssertionConsumerServiceLocation";
    public static final String ASSERTION_CONSUMER_SERVICE_BINDING     = "AssertionConsumerServiceBinding";

    public static final String SSO_SUCCESS_URL     = "SSOSuccessURL";
    public static final String SSO_FAIL_URL     = "SSOFailURL";
    public static final String SLO_SUCCESS_URL     = "SLOSuccessURL";
    public static final String SLO_FAIL_URL     = "SLOFailURL";
    public static final String HEADER_REMOTE_USER     = "Remote-User";
    public static final String HEADER_RELAY_STATE     = "Relay-State";
    public static final String HEADER_ALLOW_CREATE     = "Allow-Create";
    public static final String REMEMBER_ME_SAML_ATTRIBUTE_NAME     = "SSO_REMEMBER_ME_TOKEN";
    /**
     * Shares the text Relay-State with HEADER_RELAY_STATE, but the two are separate constants, so
     * changing one value does not change the other.
     */
    public static final String NIM_RELAY_STATE     = "Relay-State";
    public static final String NIM_NEW_NAME_ID     = "New-User-NameID";
    public static final String NIM_TERMINATE     = "terminate";
    public static final String NAME_ID_FORMAT     = "NameIdFormat";
    /**
     * Keys from here on start in lower case while those above start upper case, and a lookup must
     * match the exact text.
     */
    public static final String AUTHN_REQUEST_SIGNED     = "authnRequestSigned";
    public static final String WAND_ASSERTION_SIGNED     = "wantAssertionSigned";
    /**
     * Differs from METADATA_RESOLUTION_ENABLED in both text and case, so the two name different
     * entries.
     */
    public static final String METADATA_RESOLUTION     = "metadataResolution";
    /**
     * Names of the three error-code parameters, ordered from top level down to detail.
     */
    public static final String TOP_LEVEL_ERROR_CODE_PARAM = "TOP_CD";
    public static final String SECOND_LEVEL_ERROR_CODE_PARAM = "SECOND_CD";
    public static final String DETAIL_ERROR_CODE_PARAM = "DETAIL_CD";
}
