/*
 * Read-only code, response code and message strings; code and responseCode are separate fields and
 * may differ.
 */
package net.calnero.paytm.common.entity;

public class CJRLoginValidateOTP implements IJRDataModel {

    private String code;
    private String responseCode;
    private String message;

    public String getCode() { return code; }
    public String getResponseCode() { return responseCode; }
    public String getMessage() { return message; }
}
