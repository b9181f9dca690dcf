/*
 * One bottom menu entry with a name, a URL type and an int imageResId, all changeable through
 * setters. The id stays 0 and the strings stay null until set.
 */
package net.calnero.paytm.common.entity.tabbeddesign;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRLocalBottomMenuItem implements IJRDataModel {

    private String name;
    private String urlType;
    private int imageResId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
