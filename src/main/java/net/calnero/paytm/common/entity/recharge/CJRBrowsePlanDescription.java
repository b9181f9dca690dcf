/*
 * Serializable holder of one plan's rich description entries and its offer price, both read-only
 * here.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRBrowsePlanDescription implements IJRDataModel {

    /**
     * Has no initializer, so it stays null until filled.
     */
    private ArrayList<CJRBrowsePlansRichDesc> longRichDesc;
    private String offerPrice;

    public ArrayList<CJRBrowsePlansRichDesc> getLongRichDesc() {
        return longRichDesc;
    }

    public String getOfferPrice() {
        return offerPrice;
    }
}
