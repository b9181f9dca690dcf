/*
 * One product in a grid. It adds to CJRItem its IDs, brand, image, prices, discount and rich
 * description blocks, plus three flags. Values from the reply come in through fields that have
 * only getters, while the visible-details and added flags can also be set by callers.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;

public class CJRGridProduct extends CJRItem {

    private String productID;
    private String ancestorID;
    private String brand;
    private String imageUrl;
    /**
     * Prices and the discount are held as strings, so no arithmetic is done on them here.
     */
    private String actualPrice;
    private String discountedPrice;
    private String discountPercent;
    /**
     * This list has no initializer, so it is null, not empty, when nothing fills it.
     */
    private ArrayList<CJRLongRichDesc> longRichDesc;
    private boolean isExpanded;
    private boolean hasVisibleDetails;
    private boolean isAdded;

    public String getProductID() {
        return productID;
    }

    public String getAncestorID() {
        return ancestorID;
    }

    public String getBrand() {
        return brand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public ArrayList<CJRLongRichDesc> getLongRichDesc() {
        return longRichDesc;
    }

    public boolean getIsExpanded() {
        return isExpanded;
    }

    public boolean getHasVisibleDetails() {
        return hasVisibleDetails;
    }

    /**
     * Written by callers after the product exists, and read back through getHasVisibleDetails.
     */
    public void setHasVisibleDetails(boolean hasVisibleDetails) {
        this.hasVisibleDetails = hasVisibleDetails;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }
}
