/*
 * Holds the filter item list and looks items up by title and type.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRFilters implements IJRDataModel {

    private ArrayList<CJRFilterItem> filterList = new ArrayList<CJRFilterItem>();

    public ArrayList<CJRFilterItem> getFilterList() { return filterList; }
    public void setFilterList(ArrayList<CJRFilterItem> filterList) { this.filterList = filterList; }

    // The item with this title and type, or null.
    public CJRFilterItem getFilterItemByTitle(String title, String type) {
        // A probe item with only title and type set reuses CJRFilterItem.equals. The first match
        // wins, and a null title and type match an item whose title and type are both null.
        CJRFilterItem wanted = new CJRFilterItem();
        wanted.setTitle(title);
        wanted.setType(type);
        for (CJRFilterItem item : filterList) {
            if (wanted.equals(item)) {
                return item;
            }
        }
        return null;
    }
}
