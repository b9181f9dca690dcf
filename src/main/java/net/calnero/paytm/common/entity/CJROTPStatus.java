/*
 * Read-only pair of a status string and an error message, both null until assigned.
 */
package net.calnero.paytm.common.entity;

public class CJROTPStatus implements IJRDataModel {

    private String status;
    private String errorMsg;

    public String getStatus() { return status; }
    public String getErrorMsg() { return errorMsg; }
}
