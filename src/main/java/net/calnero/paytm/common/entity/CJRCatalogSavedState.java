/*
 * Holds one selected catalog item that can be read and replaced; passing null to the setter clears
 * it.
 */
package net.calnero.paytm.common.entity;

import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

public class CJRCatalogSavedState implements IJRDataModel {

    private CJRCatalogItem selectedItem;

    public CJRCatalogItem getSelectedItem() { return selectedItem; }
    public void setSelectedItem(CJRCatalogItem selectedItem) { this.selectedItem = selectedItem; }
}
