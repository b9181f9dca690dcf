/*
 * Header of a grid: an image URL and a text, both read-only here and null until filled.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRGridHeader implements IJRDataModel {

    private String imageUrl;
    private String text;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }
}
