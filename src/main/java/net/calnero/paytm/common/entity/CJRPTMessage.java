/*
 * Message text, a merchant ID and name, and an integer status, each written through a setter.
 * Getters exist for the message, the merchant name and the status, which is 0 until
 * setMessageStatus is called.
 */
package net.calnero.paytm.common.entity;

public class CJRPTMessage implements IJRDataModel {

    private String message;
    private String merchantID;
    private String merchantName;
    private int messageStatus;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setMerchantID(String merchantID) { this.merchantID = merchantID; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
    public int getMessageStatus() { return messageStatus; }
    public void setMessageStatus(int messageStatus) { this.messageStatus = messageStatus; }
}
