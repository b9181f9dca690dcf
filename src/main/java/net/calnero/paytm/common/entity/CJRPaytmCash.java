/*
 * Holds one balance, kept as a string, with no setter.
 */
package net.calnero.paytm.common.entity;

public class CJRPaytmCash implements IJRDataModel {

    private String paytmCashBalance;

    public String getPaytmCashBalance() { return paytmCashBalance; }
}
