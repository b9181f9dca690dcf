/*
 * An order summary holding its list of ordered carts; the list starts empty and the getter returns
 * it live, not a copy.
 */
package net.calnero.paytm.common.entity.shopping;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJROrderSummary implements IJRDataModel {

    private ArrayList<CJROrderedCart> orderedCartList = new ArrayList<CJROrderedCart>();

    public ArrayList<CJROrderedCart> getOrderedCartList() {
        return orderedCartList;
    }
}
