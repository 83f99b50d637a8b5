package com.quavoto.sso.server;

/**
 * Status made of up to three levels: top, second and detail. Fields not passed to a constructor
 * stay null, so callers must allow for a missing second level or detail.
 */
public class ProtocolStatusCode {

    private String topLevelStatus;

    private String secondLevelStatus;

    private String statusDetail;

    /**
     * constructor
     */
    public ProtocolStatusCode() {
    }

    /**
     * constructor
     * 
     * @param topLevelStatus
     */
    public ProtocolStatusCode(String topLevelStatus) {
        // Only the top level is set; second level and detail remain null.
        this.topLevelStatus = topLevelStatus;
    }

    /**
     * constructor
     * 
     * @param topLevelStatusCode
     * @param secondLevelStatus
     */
    public ProtocolStatusCode(String topLevelStatusCode, String secondLevelStatus) {
        // The detail stays null with this constructor.
        topLevelStatus = topLevelStatusCode;
        this.secondLevelStatus = secondLevelStatus;
    }

    /**
     * constructor
     * 
     * @param topLevelStatusCode
     * @param secondLevelStatusCode
     * @param statusCodeDetail
     */
    public ProtocolStatusCode(
        String topLevelStatusCode,
        String secondLevelStatusCode,
        String statusCodeDetail) {

        // All three levels are set from the arguments as given, nulls included; nothing is checked
        // here.
        topLevelStatus = topLevelStatusCode;
        secondLevelStatus = secondLevelStatusCode;
        statusDetail = statusCodeDetail;
    }

    /**
     * Gets the topLevelStatusCode.
     * 
     * @return Returns the topLevelStatus.
     */
    public String getTopLevelStatus() {
        return topLevelStatus;
    }

    /**
     * Sets the topLevelStatus.
     * 
     * @param topLevelStatus
     *            The topLevelStatusCode to set.
     */
    public void setTopLevelStatus(String topLevelStatus) {
        this.topLevelStatus = topLevelStatus;
    }

    /**
     * Gets the secondLevelStatusCode.
     * 
     * @return Returns the secondLevelStatus.
     */
    public String getSecondLevelStatus() {
        return secondLevelStatus;
    }

    /**
     * Sets the secondLevelStatusCode.
     * 
     * @param secondLevelStatus
     *            The secondLevelStatusCode to set.
     */
    public void setSecondLevelStatus(String secondLevelStatus) {
        this.secondLevelStatus = secondLevelStatus;
    }

    /**
     * Gets the statusCodeDetail.
     * 
     * @return Returns the statusDetail.
     */
    public String getStatusDetail() {
        return statusDetail;
    }

    /**
     * Sets the statusCodeDetail.
     * 
     * @param statusDetail
     *            The statusCodeDetail to set.
     */
    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

}
