package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;
import java.util.Iterator;

import net.calnero.paytm.common.entity.IJRDataModel;

// Operators of one recharge or bill type; urlType is set by the caller, not by the server.
public class CJRRechargeProductList implements IJRDataModel {

    private ArrayList<CJRRechargeProduct> rechargeProduct = new ArrayList<CJRRechargeProduct>();
    private String urlType;

    public ArrayList<CJRRechargeProduct> getRechargeProduct() {
        return rechargeProduct;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    // Drops circles that have no name or no products, so screens can read a circle's first product.
    public void filterCircleList() {
        if (rechargeProduct == null) {
            return;
        }
        for (CJRRechargeProduct product : rechargeProduct) {
            if (product == null || product.getCircles() == null) {
                continue;
            }
            Iterator<CJRCircle> it = product.getCircles().iterator();
            while (it.hasNext()) {
                CJRCircle circle = it.next();
                if (circle == null || circle.getName() == null || circle.getCongigList() == null
                        || circle.getCongigList().isEmpty()) {
                    it.remove();
                }
            }
        }
    }
}
