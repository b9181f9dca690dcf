/*
 * Read-only record of a code, a state, a status code, status and display messages, an HTTP code,
 * and a mobile number, email and login password. No member assigns these fields, so each getter
 * returns null, or 0 for httpCode, until the instance is given a value.
 */
package net.calnero.paytm.common.entity;

public class CJRAuthCode implements IJRDataModel {

    private String code;
    private String state;
    private String statusCode;
    private String statusMessage;
    private String displayMessage;
    private int httpCode;
    private String mobileNo;
    private String email;
    private String loginPassword;

    public String getCode() { return code; }
    public String getState() { return state; }
    public String getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    public String getDisplayMessage() { return displayMessage; }
    public int getHttpCode() { return httpCode; }
    public String getMobileNo() { return mobileNo; }
    public String getEmail() { return email; }
    public String getLoginPassword() { return loginPassword; }
}
