/*
 * Read-only status and error strings plus a title and a message; status and error are separate
 * fields, so both may be set at once.
 */
package net.calnero.paytm.common.entity;

public class CJRStatus implements IJRDataModel {

    private String status;
    private String error;
    private String title;
    private String message;

    public String getStatus() { return status; }
    public String getError() { return error; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
}
