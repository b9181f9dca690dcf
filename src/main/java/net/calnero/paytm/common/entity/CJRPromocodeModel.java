/*
 * Holds one read-only promo code string, null until assigned.
 */
package net.calnero.paytm.common.entity;

public class CJRPromocodeModel implements IJRDataModel {

    private String promoCode;

    public String getPromoCode() { return promoCode; }
}
