/*
 * Holds one read-only selected catalog item; unlike CJRCatalogSavedState, it has no setter.
 */
package net.calnero.paytm.common.entity;

import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

public class CJRNode implements IJRDataModel {

    private CJRCatalogItem selectedItem;

    public CJRCatalogItem getSelectedItem() { return selectedItem; }
}
