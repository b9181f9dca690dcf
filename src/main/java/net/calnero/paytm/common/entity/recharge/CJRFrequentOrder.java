/*
 * Holds a past order's two numbers, amount, product id, operator and its label, with its
 * configuration as string pairs; every field is read-only here.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.IJRDataModel;

// A past recharge or bill payment, offered again as a suggestion.
public class CJRFrequentOrder implements IJRDataModel {

    private String rechargeNumber;
    /**
     * Kept apart from rechargeNumber and may be null.
     */
    private String rechargeNumber2;
    /**
     * The amount is text, so callers must parse it before doing arithmetic.
     */
    private String rechargeAmount;
    private String productID;
    private String operator;
    private String operatorLabel;
    /**
     * Declared as a HashMap but handed out as a Map. It has no initializer, so getConfiguration()
     * may return null.
     */
    private HashMap<String, String> configuration;

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public String getRechargeNumber2() {
        return rechargeNumber2;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getProductID() {
        return productID;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorLabel() {
        return operatorLabel;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
