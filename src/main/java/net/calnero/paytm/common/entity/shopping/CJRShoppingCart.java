/*
 * Reply to a cart call: the cart itself, a status error object and an int status code. The cart
 * stays null and the code 0 until filled.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.CJRStatusError;
import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRShoppingCart implements IJRDataModel {

    private CJRCart cart;
    private CJRStatusError status;
    private int statusCode;

    public CJRCart getCart() {
        return cart;
    }

    public CJRStatusError getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
