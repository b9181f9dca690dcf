/*
 * Read-only code, status code, status message, social id, auth state and user name, all strings
 * that are null until assigned. code and statusCode are separate fields.
 */
package net.calnero.paytm.common.entity;

public class CJRSocialAuth implements IJRDataModel {

    private String code;
    private String statusCode;
    private String statusMessage;
    private String socialId;
    private String authState;
    private String userName;

    public String getCode() { return code; }
    public String getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    public String getSocialId() { return socialId; }
    public String getAuthState() { return authState; }
    public String getUserName() { return userName; }
}
