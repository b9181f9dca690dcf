/*
 * Wraps the list of plan descriptions in one field; the list has no initializer and may be null.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRBrowsePlanDescriptions implements IJRDataModel {

    private ArrayList<CJRBrowsePlanDescription> description;

    public ArrayList<CJRBrowsePlanDescription> getDescription() {
        return description;
    }
}
