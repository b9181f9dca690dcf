/*
 * Read-only pair of a display name and a URL.
 */
package net.calnero.paytm.common.entity;

public class CJRCouponHeaderItem implements IJRDataModel {

    private String name;
    private String url;

    public String getName() { return name; }
    public String getUrl() { return url; }
}
