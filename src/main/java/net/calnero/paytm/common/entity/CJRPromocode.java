/*
 * Wraps one CJRPromocodeModel held in the PRMCODE field and returned by getPromocodeDetail.
 */
package net.calnero.paytm.common.entity;

public class CJRPromocode implements IJRDataModel {

    private CJRPromocodeModel PRMCODE;

    public CJRPromocodeModel getPromocodeDetail() { return PRMCODE; }
}
