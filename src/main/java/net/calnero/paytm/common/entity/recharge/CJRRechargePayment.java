/*
 * Carries the outcome fields (status, int code and error object) beside the order id and the
 * merchant id, so a caller can check for failure before it uses the gateway URL and parameters.
 * Every field is read-only here.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.HashMap;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.IJRDataModel;

// Checkout reply: the payment gateway page to open and the parameters to post to it.
public class CJRRechargePayment implements IJRDataModel {

    private String status;
    private int code;
    private CJRError error;
    private String orderId;
    private String MID;
    private String PGUrlToHit;
    /**
     * May be null. The map is returned as it is, so changes a caller makes alter this reply.
     */
    private HashMap<String, String> PGParams;

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public CJRError getError() {
        return error;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMID() {
        return MID;
    }

    public String getPGUrlToHit() {
        return PGUrlToHit;
    }

    public HashMap<String, String> getPGParams() {
        return PGParams;
    }
}
