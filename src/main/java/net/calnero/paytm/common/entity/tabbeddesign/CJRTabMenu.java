/*
 * A tab menu holding CJRCatalogItem entries in a list that starts empty. getTabMenuItems returns
 * the live list, so additions made by callers land here.
 */
package net.calnero.paytm.common.entity.tabbeddesign;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

public class CJRTabMenu implements IJRDataModel {

    private ArrayList<CJRCatalogItem> tabMenuItems = new ArrayList<CJRCatalogItem>();

    public ArrayList<CJRCatalogItem> getTabMenuItems() {
        return tabMenuItems;
    }
}
