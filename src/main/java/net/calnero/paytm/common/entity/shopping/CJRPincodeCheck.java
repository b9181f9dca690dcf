/*
 * Answer to a pincode check: a status error object, whether the check came back enabled, and
 * shipping charges.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.CJRStatusError;
import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRPincodeCheck implements IJRDataModel {

    private CJRStatusError status;
    private boolean enabled;
    /**
     * Shipping charges are an int, so only whole amounts can be held, and the value is 0 when the
     * reply lacks it.
     */
    private int shippingCharges;

    public CJRStatusError getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getmShippingCharges() {
        return shippingCharges;
    }
}
