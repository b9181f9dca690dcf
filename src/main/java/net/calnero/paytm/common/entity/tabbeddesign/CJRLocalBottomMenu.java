/*
 * A bottom menu held as a list of items that callers can read and replace.
 */
package net.calnero.paytm.common.entity.tabbeddesign;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRLocalBottomMenu implements IJRDataModel {

    /**
     * This list has no initializer, so it is null until setBottomMenuItems is called.
     */
    private ArrayList<CJRLocalBottomMenuItem> bottomMenuItems;

    public ArrayList<CJRLocalBottomMenuItem> getBottomMenuItems() {
        return bottomMenuItems;
    }

    public void setBottomMenuItems(ArrayList<CJRLocalBottomMenuItem> bottomMenuItems) {
        this.bottomMenuItems = bottomMenuItems;
    }
}
