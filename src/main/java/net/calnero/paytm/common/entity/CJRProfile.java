/*
 * Wraps one read-only CJRUserInfo, which is null until assigned.
 */
package net.calnero.paytm.common.entity;

public class CJRProfile implements IJRDataModel {

    private CJRUserInfo userInfo;

    public CJRUserInfo getUserInfo() { return userInfo; }
}
