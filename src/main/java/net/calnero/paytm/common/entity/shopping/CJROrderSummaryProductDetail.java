/*
 * The product part of an ordered cart: a numeric id, 0 until filled, and a product type string.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJROrderSummaryProductDetail implements IJRDataModel {

    private long id;
    private String productType;

    public long getId() {
        return id;
    }

    public String getProductType() {
        return productType;
    }
}
