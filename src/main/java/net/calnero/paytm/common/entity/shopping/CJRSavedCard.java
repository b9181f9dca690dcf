/*
 * One saved payment card: payment mode, card BIN, last digits, bank name and card type, all as
 * strings. Only the BIN and the last digits are held; there is no full card number field.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRSavedCard implements IJRDataModel {

    private String paymentmode;
    private String cardBIN;
    private String cardLastDigit;
    private String bankname;
    private String cardType;

    public String getPaymentmode() {
        return paymentmode;
    }

    public String getCardBIN() {
        return cardBIN;
    }

    public String getCardLastDigit() {
        return cardLastDigit;
    }

    public String getBankname() {
        return bankname;
    }

    public String getCardType() {
        return cardType;
    }
}
