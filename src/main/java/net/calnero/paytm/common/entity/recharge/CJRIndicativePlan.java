/*
 * One indicative plan for an operator and circle: its value, talktime, validity, and short and
 * full descriptions, all kept as text with getters only.
 */
package net.calnero.paytm.common.entity.recharge;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRIndicativePlan implements IJRDataModel {

    private String talktime;
    private String validity;
    /**
     * The value is text, so parse it before comparing plans by amount.
     */
    private String value;
    private String fullDescription;
    private String shortDescription;
    private String operator;
    private String circle;

    public String getTalktime() {
        return talktime;
    }

    public String getValidity() {
        return validity;
    }

    public String getValue() {
        return value;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getOperator() {
        return operator;
    }

    public String getCircle() {
        return circle;
    }
}
