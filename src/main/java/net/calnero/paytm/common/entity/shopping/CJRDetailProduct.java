/*
 * A product page: identity, prices and texts, media, stock and shipping flags, bargain data,
 * merchant, one configuration caption, other sellers, filters and an attribute chart. Three small
 * nested classes hold the merchant, the configuration and the seller list. Every field is
 * read-only here.
 */
package net.calnero.paytm.common.entity.shopping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRFilterValue;
import net.calnero.paytm.common.entity.CJRStatus;
import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRDetailProduct implements IJRDataModel {

    private String productID;
    private String name;
    private String brand;
    private String url;
    private String imageUrl;
    /**
     * Has no initializer, so it may be null, like the other lists here except attributeChart.
     */
    private ArrayList<String> otherMedia;
    /**
     * Actual and discounted prices are strings, so parse both before comparing them.
     */
    private String actualPrice;
    private String discountedPrice;
    private String promoText;
    private String shortDesc;
    private ArrayList<CJRLongRichDesc> longRichDesc;
    private boolean inStock;
    private boolean shippingNeeded;
    /**
     * Read through getIsBargainable(), with bargainName kept beside it.
     */
    private boolean isBargainable;
    private String bargainName;
    private String error;
    private Merchant merchant;
    private Configurations configurations;
    private SellerList otherSellers;
    private CJRStatus termsAndConditions;
    private ArrayList<CJRFilterItem> filterList;
    /**
     * Starts as an empty map, so getAttributeChart() gives no null on a fresh instance. It is
     * handed out as a Map but is the same object.
     */
    private HashMap<String, CJRFilterValue> attributeChart = new HashMap<String, CJRFilterValue>();

    /**
     * The nested classes implement Serializable directly, because the outer serializable model
     * holds them in fields.
     */
    public static class Merchant implements Serializable {
        private String merchantID;
        private String merchantName;

        public String getMerchantID() {
            return merchantID;
        }

        public String getMerchantName() {
            return merchantName;
        }
    }

    public static class Configurations implements Serializable {
        private String caption;

        public String getCaption() {
            return caption;
        }
    }

    /**
     * A wrapper around the seller list, so reaching the sellers takes two calls:
     * getmOtherSellers() on the product, then on this object. Either step may give null.
     */
    public static class SellerList implements Serializable {
        private ArrayList<CJROtherSellers> otherSellers;

        public ArrayList<CJROtherSellers> getmOtherSellers() {
            return otherSellers;
        }
    }

    public String getmProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getmUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getmOtherMedia() {
        return otherMedia;
    }

    public String getmActualPrice() {
        return actualPrice;
    }

    public String getmDiscountedPrice() {
        return discountedPrice;
    }

    public String getmPromoText() {
        return promoText;
    }

    public String getmShortDesc() {
        return shortDesc;
    }

    public ArrayList<CJRLongRichDesc> getmLongRichDesc() {
        return longRichDesc;
    }

    public boolean isInStock() {
        return inStock;
    }

    public boolean isShippingNeeded() {
        return shippingNeeded;
    }

    public boolean getIsBargainable() {
        return isBargainable;
    }

    public String getBargainName() {
        return bargainName;
    }

    public String getError() {
        return error;
    }

    public Merchant getmMerchant() {
        return merchant;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    public SellerList getmOtherSellers() {
        return otherSellers;
    }

    public CJRStatus getTermsAndConditions() {
        return termsAndConditions;
    }

    public ArrayList<CJRFilterItem> getFilterList() {
        return filterList;
    }

    public Map<String, CJRFilterValue> getAttributeChart() {
        return attributeChart;
    }
}
