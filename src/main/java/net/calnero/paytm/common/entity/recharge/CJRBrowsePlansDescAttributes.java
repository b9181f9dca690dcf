/*
 * Talktime and validity of a plan, kept as text and readable only through getters.
 */
package net.calnero.paytm.common.entity.recharge;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRBrowsePlansDescAttributes implements IJRDataModel {

    private String talktime;
    private String validity;

    public String getTalktime() {
        return talktime;
    }

    public String getValidity() {
        return validity;
    }
}
