package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

// Browse-plan reply; type, operator and circle are those of the request that fetched it.
public class CJRBrowsePlansHeader implements IJRDataModel {

    private String type;
    private String operator;
    private String circle;
    private ArrayList<CJRBrowsePlanDescriptions> browsePlans;

    public void setType(String type) {
        this.type = type;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public ArrayList<CJRBrowsePlanDescriptions> getBrowsePlans() {
        return browsePlans;
    }

    // True when these plans were fetched for the given type, operator and circle (any letter case).
    public boolean checkBrowsePlanResponse(String type, String operator, String circle) {
        return same(this.type, type) && same(this.operator, operator) && same(this.circle, circle);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
