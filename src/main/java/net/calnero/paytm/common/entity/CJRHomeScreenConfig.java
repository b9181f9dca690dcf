/*
 * Holds one read-only flag, rechargeOnTop, which is false until assigned.
 */
package net.calnero.paytm.common.entity;

public class CJRHomeScreenConfig implements IJRDataModel {

    private boolean rechargeOnTop;

    public boolean isRechargeOnTop() { return rechargeOnTop; }
}
