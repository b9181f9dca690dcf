/*
 * Read-only status, message and state strings; each stays null until the instance is given a
 * value.
 */
package net.calnero.paytm.common.entity;

public class CJRLoginResendOTP implements IJRDataModel {

    private String status;
    private String message;
    private String state;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getState() { return state; }
}
