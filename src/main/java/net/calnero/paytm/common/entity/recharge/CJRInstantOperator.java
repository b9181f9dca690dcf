package net.calnero.paytm.common.entity.recharge;

import net.calnero.paytm.common.entity.IJRDataModel;

// Operator and circle detected for a mobile number.
public class CJRInstantOperator implements IJRDataModel {

    private String operator;
    private String circle;

    public String getOperator() {
        return operator;
    }

    public String getCircle() {
        return circle;
    }
}
