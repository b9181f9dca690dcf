/*
 * Another seller's offer for a product: the seller name, offer price and offer text as strings,
 * plus a URL; all are null until filled.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJROtherSellers implements IJRDataModel {

    private String name;
    private String offerPrice;
    private String offerText;
    private String url;

    public String getName() {
        return name;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getOfferText() {
        return offerText;
    }

    public String getUrl() {
        return url;
    }
}
