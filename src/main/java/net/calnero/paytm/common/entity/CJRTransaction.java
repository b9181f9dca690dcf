/*
 * One ledger entry: date, narration, status, wallet order id, three description lines, type,
 * amount and image URL as strings, plus action buttons that getButtonWithTag finds by tag.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRTransaction implements IJRDataModel {

    private String txnDate;
    private String narration;
    private String txnStatus;
    private String walletOrderId;
    private String txnDesc1;
    private String txnDesc2;
    private String txnDesc3;
    private String txnType;
    private String txnAmount;
    private String imageUrl;
    private ArrayList<CJRButton> buttonList = new ArrayList<CJRButton>();

    public String getTxnDate() { return txnDate; }
    public String getNarration() { return narration; }
    public String getTxnStatus() { return txnStatus; }
    public String getWalletOrderId() { return walletOrderId; }
    public String getTxnDesc1() { return txnDesc1; }
    public String getTxnDesc2() { return txnDesc2; }
    public String getTxnDesc3() { return txnDesc3; }
    public String getTxnType() { return txnType; }
    public String getTxnAmount() { return txnAmount; }
    public String getImageUrl() { return imageUrl; }
    public ArrayList<CJRButton> getButtonList() { return buttonList; }

    public CJRButton getButtonWithTag(int tag) {
        // A linear scan returns the first button with the tag, or null if none has it. Untagged
        // buttons hold -1, so a lookup for -1 returns the first of those; of two buttons tagged 3,
        // only the earlier is found.
        for (CJRButton button : buttonList) {
            if (button.getButtonTag() == tag) {
                return button;
            }
        }
        return null;
    }
}
