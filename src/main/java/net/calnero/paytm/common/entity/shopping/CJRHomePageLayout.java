package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRItem;

/** A home page section; launched as "grid", it opens its see-all URL (getURL). */
public class CJRHomePageLayout extends CJRItem {

    private String layout;
    private String headerImage;
    private ArrayList<CJRHomePageItem> homePageItemList = new ArrayList<CJRHomePageItem>();

    public String getLayout() {
        return layout;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getSeeAllUrl() {
        return getURL();
    }

    public ArrayList<CJRHomePageItem> getHomePageItemList() {
        return homePageItemList;
    }
}
