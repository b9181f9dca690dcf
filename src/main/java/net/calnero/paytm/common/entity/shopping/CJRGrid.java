/*
 * Holds one page of a product grid: the products, the sort keys and filters that can be applied,
 * the default sort, a header, an offer text with its terms, and whether more pages follow. As an
 * IJRDataModel it can be the model a PincodeCheckRequest fills from a JSON reply, matching fields
 * by name.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRGrid implements IJRDataModel {

    /**
     * These three lists start empty, so they are non-null when a reply lacks their keys. The
     * getters hand out these live lists, so changes made by callers show up here.
     */
    private ArrayList<CJRGridProduct> gridLayout = new ArrayList<CJRGridProduct>();
    private ArrayList<CJRSortingKeys> sortingKeys = new ArrayList<CJRSortingKeys>();
    private ArrayList<CJRFilterItem> filterList = new ArrayList<CJRFilterItem>();
    private String defaultSortParam;
    private CJRGridHeader gridHeader;
    private boolean hasMore;
    private String offerText;
    private CJRTermsAndConditions termsConditions;

    public ArrayList<CJRGridProduct> getGridLayout() {
        return gridLayout;
    }

    public ArrayList<CJRSortingKeys> getSortingKeys() {
        return sortingKeys;
    }

    public ArrayList<CJRFilterItem> getFilterList() {
        return filterList;
    }

    public String getDefaultSortParam() {
        return defaultSortParam;
    }

    public CJRGridHeader getGridHeader() {
        return gridHeader;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public String getOfferText() {
        return offerText;
    }

    public CJRTermsAndConditions getTermsConditions() {
        return termsConditions;
    }
}
