/*
 * Holds a single read-only display message, null until assigned.
 */
package net.calnero.paytm.common.entity;

public class CJRLedgerResponse implements IJRDataModel {

    private String displayMessage;

    public String getDisplayMessage() { return displayMessage; }
}
