/*
 * Holds a cart's items with their count, cart id, price totals, shipping, promo details, error
 * text and the URL for placing the order. Prices and totals are strings, and all fields are
 * read-only here.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRCart implements IJRDataModel {

    /**
     * Starts empty, so a fresh cart returns an empty list, not null.
     */
    private ArrayList<CJRCartProduct> cartItems = new ArrayList<CJRCartProduct>();
    /**
     * Stored separately from cartItems; nothing here ties it to cartItems.size().
     */
    private int count;
    private String cartId;
    private String error;
    private String errorTitle;
    /**
     * Money values are strings, so callers parse them before doing arithmetic.
     * finalPriceExclShipping is kept beside finalPrice rather than derived from it here.
     */
    private String finalPrice;
    private String finalPriceExclShipping;
    private String orderTotal;
    private String shippingCharges;
    private boolean needShipping;
    private String paytmDiscount;
    private String paytmPromocode;
    private String promoStatus;
    private String promoText;
    private String promoFailureText;
    private String placeOrderUrl;

    public ArrayList<CJRCartProduct> getCartItems() {
        return cartItems;
    }

    public int getCount() {
        return count;
    }

    public String getmCartId() {
        return cartId;
    }

    public String getError() {
        return error;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public String getFinalPriceExclShipping() {
        return finalPriceExclShipping;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getShippingCharges() {
        return shippingCharges;
    }

    public boolean getNeedShipping() {
        return needShipping;
    }

    public String getPaytmDiscount() {
        return paytmDiscount;
    }

    public String getPaytmPromocode() {
        return paytmPromocode;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getPromoFailureText() {
        return promoFailureText;
    }

    public String getPlaceOrderUrl() {
        return placeOrderUrl;
    }
}
