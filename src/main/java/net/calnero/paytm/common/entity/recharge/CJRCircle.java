package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

// A circle of an operator, with the products (configurations) sold in it.
public class CJRCircle implements IJRDataModel {

    private String name;
    private ArrayList<CJRRechargeProduct> congigList = new ArrayList<CJRRechargeProduct>();

    public String getName() {
        return name;
    }

    public ArrayList<CJRRechargeProduct> getCongigList() {
        return congigList;
    }
}
