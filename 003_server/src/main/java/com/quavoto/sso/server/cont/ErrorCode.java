/*
 * Fixed, human-readable failure messages for SAML setup and message parsing, covering inflation,
 * issuer, provider lookup and signature checks.
 */
package com.quavoto.sso.server.cont;

/**
 * The values are full message sentences rather than short codes, so any comparison against them
 * must match the exact text.
 */
public interface ErrorCode {
    public static final String SAML_INIT_FAIL =  "Server Configuration Not Initialized";
    public static final String SAML_PARSE_INFLATE_FAIL = "Inflate Fail";
    public static final String SAML_PARSE_ISSUER_MISSING = "Issuer missing";
    public static final String SAML_PARSE_UNKNOWN_PROVIDER = "Unknown Provider";
    public static final String SAML_PARSE_SIMPLE_SIGN_VERIFY_FAIL = "Simple Sign Verify Fail";
    public static final String SAML_PARSE_SIGN_VERIFY_FAIL = "Root Message Signature Verify Fail";
    public static final String SAML_PARSE_PUBLIC_KEY_IS_NULL = "Sign verify fail. Public Key is null";
    public static final String SAML_PARSE_MESSAGE_MUST_SIGNED = "SAML Message Must Signed";
}
