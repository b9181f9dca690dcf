/*
 * Callbacks for filter changes: a named value change, a chosen CJRFilterItem, a new selection, or
 * clearing.
 */
package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.CJRFilterItem;
import net.calnero.paytm.common.entity.CJRSelectedFilter;

public interface FilterListener {
    public void onFilterChanged(String filterName, String value);
    public void onFilterSelected2(CJRFilterItem filter);
    public void onSelectionChanged(CJRSelectedFilter selectedFilterItem);
    public void onClear();
}
