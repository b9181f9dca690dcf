/*
 * Abstract base that adds a URL, a URL type, a label and a list of related categories to the named
 * model item, each readable and writable.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.shopping.CJRRelatedCategory;

public abstract class CJRItem extends CJRDataModelItem {

    private String url;
    private String urlType;
    private String label;
    /**
     * Starts empty; setRelatedCategories swaps in the given list object itself.
     */
    private ArrayList<CJRRelatedCategory> relatedCategories = new ArrayList<CJRRelatedCategory>();

    public String getURL() {
        return url;
    }

    /**
     * CJRSearch.setSearchUrl stores its URL through this setter.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getURLType() {
        return urlType;
    }

    /**
     * setUrlType and setURLType both write urlType.
     */
    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public void setURLType(String urlType) {
        this.urlType = urlType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<CJRRelatedCategory> getRelatedCategories() {
        return relatedCategories;
    }

    public void setRelatedCategories(ArrayList<CJRRelatedCategory> relatedCategories) {
        this.relatedCategories = relatedCategories;
    }
}
