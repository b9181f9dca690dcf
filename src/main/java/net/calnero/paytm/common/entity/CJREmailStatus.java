/*
 * Read-only result pairing an email with whether it is available; available is false until set.
 */
package net.calnero.paytm.common.entity;

public class CJREmailStatus implements IJRDataModel {

    private boolean available;
    private String email;

    public boolean isAvailable() { return available; }
    public String getEmail() { return email; }
}
