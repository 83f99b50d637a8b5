/*
 * Checked exception that carries a ProtocolStatusCode and a Target along with an optional cause.
 * Both values are kept as given, can be read back, and can be replaced later through the setters.
 */
package com.quavoto.sso.server;

public class ProtocolException extends Exception {

    /**
     * serial version uid
     */
    private static final long serialVersionUID = -2014768315107282305L;

    private ProtocolStatusCode statusCode;

    private Target target;

    /**
     * constructor
     * 
     * @param statusCode
     * @param target
     */
    public ProtocolException(ProtocolStatusCode statusCode, Target target) {
        // This constructor passes nothing to the superclass, so getMessage and getCause both
        // return null.
        this.statusCode = statusCode;
        this.target = target;
    }

    /**
     * constructor
     * 
     * @param statusCode
     * @param target
     * @param cause
     */
    public ProtocolException(ProtocolStatusCode statusCode, Target target, Throwable cause) {
        // The cause goes to Exception, so getCause returns it and stack traces show it as "Caused
        // by".
        super(cause);
        this.statusCode = statusCode;
        this.target = target;
    }

    /**
     * @return Returns the statusCode.
     */
    public ProtocolStatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * The status and target are stored as given, with no check for null.
     */
    public void setStatusCode(ProtocolStatusCode code) {
        statusCode = code;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

}
