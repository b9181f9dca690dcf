/*
 * One item of a home page layout. It adds to CJRItem an ID, brand, image and offer tag, prices
 * both as numbers and as preformatted text, a parent item, and a set of push fields. Fields from
 * the reply are read-only here, while the parent item and the push fields have setters so callers
 * can fill them after the item exists.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.CJRItem;

public class CJRHomePageItem extends CJRItem {

    private String itemID;
    private String brand;
    private String imageUrl;
    private String offerTag;
    /**
     * The double prices and the formatted strings are separate fields, and nothing here derives
     * one from the other.
     */
    private double actualPrice;
    private double offerPrice;
    private String formatedActualPrice;
    private String formatedOfferPrice;
    private String parentItem;
    /**
     * The push fields are strings except the popup flag, and they stay null or false until set.
     */
    private String pushCashAdd;
    private String pushProductId;
    private String pushPromoCode;
    private String pushQuantity;
    private boolean pushShowPopup;

    public String getItemID() {
        return itemID;
    }

    public String getBrand() {
        return brand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOfferTag() {
        return offerTag;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public String getFormatedActualPrice() {
        return formatedActualPrice;
    }

    public String getFormatedOfferPrice() {
        return formatedOfferPrice;
    }

    public String getParentItem() {
        return parentItem;
    }

    public void setParentItem(String parentItem) {
        this.parentItem = parentItem;
    }

    public String getPushCashAdd() {
        return pushCashAdd;
    }

    public void setPushCashAdd(String pushCashAdd) {
        this.pushCashAdd = pushCashAdd;
    }

    public String getPushProductId() {
        return pushProductId;
    }

    public void setPushProductId(String pushProductId) {
        this.pushProductId = pushProductId;
    }

    public String getPushPromoCode() {
        return pushPromoCode;
    }

    public void setPushPromoCode(String pushPromoCode) {
        this.pushPromoCode = pushPromoCode;
    }

    public String getPushQuantity() {
        return pushQuantity;
    }

    public void setPushQuantity(String pushQuantity) {
        this.pushQuantity = pushQuantity;
    }

    public boolean isPushShowPopup() {
        return pushShowPopup;
    }

    public void setPushShowPopup(boolean pushShowPopup) {
        this.pushShowPopup = pushShowPopup;
    }
}
