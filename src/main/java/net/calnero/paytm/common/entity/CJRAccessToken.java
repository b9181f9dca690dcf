/*
 * Holds an access token, or an error code with its description, each read through a getter.
 */
package net.calnero.paytm.common.entity;

public class CJRAccessToken implements IJRDataModel {

    private String accessToken;
    private String error;
    private String errorDescription;

    public String getAccessToken() { return accessToken; }
    public String getError() { return error; }
    public String getErrorDescription() { return errorDescription; }
}
