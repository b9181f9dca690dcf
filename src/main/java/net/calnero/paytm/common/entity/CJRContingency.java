/*
 * Read-only record of a status flag, a URL, a message and a close flag; both flags are false until
 * assigned.
 */
package net.calnero.paytm.common.entity;

public class CJRContingency implements IJRDataModel {

    private boolean status;
    private String url;
    private String message;
    private boolean close;

    public boolean getStatus() { return status; }
    public String getUrl() { return url; }
    public String getMessage() { return message; }
    public boolean getClose() { return close; }
}
