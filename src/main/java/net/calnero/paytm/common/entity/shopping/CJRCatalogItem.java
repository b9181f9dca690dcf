/*
 * A catalog node with category, tag, brand and image data, a list of child nodes, and the names of
 * its ancestors. setParentNames walks the tree from the top down, so parentName is filled only
 * after the top-level call has been made.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;

public class CJRCatalogItem extends CJRItem {

    private String categoryId;
    private String tagColor;
    private String tagLabel;
    private String brand;
    private String imageIconUrl;
    private String imageData;
    private ArrayList<CJRCatalogItem> subItems;
    private ArrayList<String> parentName;

    /**
     * A recursive walk. The items list may be null, but parentNames and each item in it must not
     * be, or this throws.
     */
    static void setParentNames(ArrayList<CJRCatalogItem> items, ArrayList<String> parentNames) {
        if (items == null) {
            return;
        }
        for (CJRCatalogItem item : items) {
            // Every item at one level shares this same list object.
            item.parentName = parentNames;
            // Builds a new list for each item, so a child's path never leaks into its siblings.
            // With parentNames ["Home"] and item "Mobiles", that item's children get ["Home",
            // "Mobiles"] while Mobiles keeps ["Home"].
            ArrayList<String> path = new ArrayList<String>(parentNames);
            path.add(item.getName());
            setParentNames(item.subItems, path);
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTagColor() {
        return tagColor;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setImageIconUrl(String imageIconUrl) {
        this.imageIconUrl = imageIconUrl;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public ArrayList<CJRCatalogItem> getSubItems() {
        return subItems;
    }

    public ArrayList<String> getParentName() {
        return parentName;
    }
}
