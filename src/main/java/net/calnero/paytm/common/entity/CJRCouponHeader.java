/*
 * Wraps the list of coupon header items, which starts empty rather than null.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRCouponHeader implements IJRDataModel {

    private ArrayList<CJRCouponHeaderItem> couponHeaderItemList = new ArrayList<CJRCouponHeaderItem>();

    public ArrayList<CJRCouponHeaderItem> getCouponHeaderItemList() { return couponHeaderItemList; }
}
