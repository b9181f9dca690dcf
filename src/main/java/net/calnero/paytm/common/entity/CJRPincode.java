/*
 * Read-only state, city and pincode strings; the pincode is kept as text, not as a number.
 */
package net.calnero.paytm.common.entity;

public class CJRPincode implements IJRDataModel {

    private String state;
    private String city;
    private String pincode;

    public String getState() { return state; }
    public String getCity() { return city; }
    public String getPincode() { return pincode; }
}
