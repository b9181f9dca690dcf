/*
 * A plan list with the status text of its reply.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRIndicativePlanList implements IJRDataModel {

    /**
     * Has no initializer, so getPlans() can return null.
     */
    private ArrayList<CJRIndicativePlan> plans;
    private String status;

    public ArrayList<CJRIndicativePlan> getPlans() {
        return plans;
    }

    public String getStatus() {
        return status;
    }
}
