/*
 * One cart line of an order summary: its product detail, quantity, price and a string-to-string
 * recharge configuration map.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJROrderedCart implements IJRDataModel {

    private CJROrderSummaryProductDetail productDetail;
    private int quantity;
    private double price;
    /**
     * Unlike the list fields elsewhere, this map has no initializer, so getRechargeConfiguration
     * returns null when nothing filled it.
     */
    private HashMap<String, String> rechargeConfiguration;

    public CJROrderSummaryProductDetail getProductDetail() {
        return productDetail;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public Map<String, String> getRechargeConfiguration() {
        return rechargeConfiguration;
    }
}
