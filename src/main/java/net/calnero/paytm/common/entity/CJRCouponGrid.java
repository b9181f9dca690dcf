/*
 * One page of grid products plus a flag telling whether more exist; the list starts empty and
 * hasMore starts false.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;
import net.calnero.paytm.common.entity.shopping.CJRGridProduct;

public class CJRCouponGrid implements IJRDataModel {

    private ArrayList<CJRGridProduct> gridLayout = new ArrayList<CJRGridProduct>();
    private boolean hasMore;

    public ArrayList<CJRGridProduct> getGridLayout() { return gridLayout; }
    public boolean hasMore() { return hasMore; }
}
