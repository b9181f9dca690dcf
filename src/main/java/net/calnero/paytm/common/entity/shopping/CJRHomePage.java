/*
 * Models the home page: two layout lists (home page and mobile), an error message, and footer and
 * placeholder image URLs. pageRowItems picks the layouts to show as rows, and getParentListForItem
 * finds the item list that a given item sits in. Both read the home page list first and then the
 * mobile list.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRHomePage implements IJRDataModel {

    private ArrayList<CJRHomePageLayout> homePageLayoutList = new ArrayList<CJRHomePageLayout>();
    private ArrayList<CJRHomePageLayout> mobileLayoutList = new ArrayList<CJRHomePageLayout>();
    private String errorMsg;
    private String footerImage;
    private String placeHolderImageUrl;

    public ArrayList<CJRHomePageLayout> getHomePageLayoutList() {
        return homePageLayoutList;
    }

    public ArrayList<CJRHomePageLayout> getMobileLayoutList() {
        return mobileLayoutList;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFooterImage() {
        return footerImage;
    }

    /**
     * The setter's name differs from the field, but it writes the value that getFooterImage
     * returns.
     */
    public void setFooterImageUrl(String footerImage) {
        this.footerImage = footerImage;
    }

    public String getPlaceHolderImageUrl() {
        return placeHolderImageUrl;
    }

    /**
     * The layouts a list shows as rows: "row", "carousel_2" and "textlinks" with items, and
     * "carousel_1" (names compared ignoring case, '-' or '_'); mobile layouts only when asked.
     */
    public ArrayList<CJRHomePageLayout> pageRowItems(boolean withMobileLayouts) {
        ArrayList<CJRHomePageLayout> rows = new ArrayList<CJRHomePageLayout>();
        // Copying first keeps addAll from growing homePageLayoutList itself.
        ArrayList<CJRHomePageLayout> all = new ArrayList<CJRHomePageLayout>(homePageLayoutList);
        if (withMobileLayouts) {
            all.addAll(mobileLayoutList);
        }
        for (CJRHomePageLayout layout : all) {
            // A null layout name becomes empty and matches no case. '-' becomes '_', so
            // "Carousel-2" with three items matches "carousel_2" and is kept, while the same
            // layout with no items is dropped.
            String name = layout.getLayout() == null ? "" : layout.getLayout().replace('-', '_');
            boolean hasItems = layout.getHomePageItemList().size() > 0;
            // carousel_1 is kept even with an empty item list; the other three names need at least
            // one item.
            if (name.equalsIgnoreCase("carousel_1") || (hasItems && (name.equalsIgnoreCase("row")
                    || name.equalsIgnoreCase("carousel_2") || name.equalsIgnoreCase("textlinks")))) {
                rows.add(layout);
            }
        }
        return rows;
    }

    /** The items of the first layout named layoutName that holds item, or null. */
    public ArrayList<CJRHomePageItem> getParentListForItem(String layoutName, CJRHomePageItem item) {
        ArrayList<CJRHomePageLayout> all = new ArrayList<CJRHomePageLayout>(homePageLayoutList);
        // Unlike pageRowItems, mobile layouts are always searched here.
        all.addAll(mobileLayoutList);
        for (CJRHomePageLayout layout : all) {
            // layoutName must not be null. A layout with a null name never matches, names are not
            // '-'/'_' normalised here, and contains relies on the items' equals.
            if (layoutName.equalsIgnoreCase(layout.getLayout())
                    && layout.getHomePageItemList().contains(item)) {
                // Returns the layout's own list, not a copy.
                return layout.getHomePageItemList();
            }
        }
        return null;
    }
}
