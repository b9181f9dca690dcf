package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRCatalog implements IJRDataModel {

    private ArrayList<CJRCatalogItem> catalogList;
    private CJRCatalogItem homeItem;

    public ArrayList<CJRCatalogItem> getCatalogList() {
        return catalogList;
    }

    public CJRCatalogItem getHomeItem() {
        return homeItem;
    }

    /** Gives every item the names of its ancestors, starting from parentNames at the top level. */
    public void setParentNameItems(ArrayList<String> parentNames) {
        CJRCatalogItem.setParentNames(catalogList, parentNames);
    }
}
