package net.calnero.paytm.common.entity.wallet;

import java.io.Serializable;

import net.calnero.paytm.common.entity.IJRDataModel;

// Wallet balance reply: response is null when the server refuses, and statusMessage then holds its code.
public class CJRCashWallet implements IJRDataModel {

    private Balance response;
    private String statusMessage;

    public Balance getResponse() {
        return response;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public static class Balance implements Serializable {

        private double amount;

        public double getAmount() {
            return amount;
        }
    }
}
