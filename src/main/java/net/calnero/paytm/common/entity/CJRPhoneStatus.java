/*
 * Read-only result pairing a phone number with whether it is available.
 */
package net.calnero.paytm.common.entity;

public class CJRPhoneStatus implements IJRDataModel {

    private boolean available;
    private String phoneNo;

    public boolean isAvailable() { return available; }
    public String getPhoneNo() { return phoneNo; }
}
