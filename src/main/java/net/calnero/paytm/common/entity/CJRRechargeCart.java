/*
 * Pairs a read-only CJRCart with a read-only CJRStatusError for it.
 */
package net.calnero.paytm.common.entity;

import net.calnero.paytm.common.entity.shopping.CJRCart;

public class CJRRechargeCart implements IJRDataModel {

    private CJRCart cart;
    private CJRStatusError cartStatus;

    public CJRCart getCart() { return cart; }
    public CJRStatusError getCartStatus() { return cartStatus; }
}
