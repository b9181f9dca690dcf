/*
 * Wraps an address list with the status, error and message of its reply.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRAddresses implements IJRDataModel {

    /**
     * Starts as an empty list, so getAddress() returns an empty list on a fresh instance.
     */
    private CJRAddressList address = new CJRAddressList();
    private String status;
    private String error;
    private String message;

    public CJRAddressList getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
