/*
 * One line of a cart: product identity, merchant, image and link, quantity and stock, price
 * figures, shipping, offer and promo texts, error and configuration pairs, all read-only.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRCartProduct implements IJRDataModel {

    private String productId;
    private String name;
    private String title;
    private String brand;
    private String merchantName;
    private String imageUrl;
    private String url;
    /**
     * Quantities are strings, so compare them only after parsing; as text, "10" sorts before "9".
     */
    private String quantity;
    private String avlbleQuantity;
    /**
     * Price, total and discounted price are three separate text fields; nothing here computes one
     * from another.
     */
    private String price;
    private String totalPrice;
    private String discountedPrice;
    /**
     * The shipping charge is an int here, while the price fields are strings.
     */
    private int shippingCharges;
    private boolean needShipping;
    private String offerText;
    private String promoText;
    private String promoCode;
    private String error;
    /**
     * Has no initializer, so getConfigurationList() may return null. It is handed out as a Map,
     * not a HashMap, but it is the same object.
     */
    private HashMap<String, String> configurationList;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getBrand() {
        return brand;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAvlbleQuantity() {
        return avlbleQuantity;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public int getShippingCharges() {
        return shippingCharges;
    }

    public boolean getNeedShipping() {
        return needShipping;
    }

    public String getmOfferText() {
        return offerText;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getError() {
        return error;
    }

    public Map<String, String> getConfigurationList() {
        return configurationList;
    }
}
