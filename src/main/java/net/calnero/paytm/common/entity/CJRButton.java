/*
 * Describes one action button: its name, action, target page or URL with an optional request, a
 * response action, and an optional modal with a header, text and its own list of modal buttons.
 * buttonTag is the only field with a setter, and CJRTransaction.getButtonWithTag finds buttons by
 * it.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRButton implements IJRDataModel {

    private String buttonName;
    private String action;
    private String actionPage;
    private String actionUrl;
    private CJRActionUrlRequest actionUrlRequest;
    private String respAction;
    private String modalButtonHeader;
    private String modalButtonText;
    /**
     * Starts as an empty list rather than null.
     */
    private ArrayList<CJRModalButton> modalButtonList = new ArrayList<CJRModalButton>();
    /**
     * Stays -1 until setButtonTag is called, so CJRTransaction.getButtonWithTag(-1) matches the
     * first button that was never tagged.
     */
    private int buttonTag = -1;

    public String getButtonName() { return buttonName; }
    public String getAction() { return action; }
    public String getActionPage() { return actionPage; }
    public String getActionUrl() { return actionUrl; }
    public CJRActionUrlRequest getActionUrlRequest() { return actionUrlRequest; }
    public String getRespAction() { return respAction; }
    public String getModalButtonHeader() { return modalButtonHeader; }
    public String getModalButtonText() { return modalButtonText; }
    public ArrayList<CJRModalButton> getModalButtonList() { return modalButtonList; }
    public int getButtonTag() { return buttonTag; }
    public void setButtonTag(int buttonTag) { this.buttonTag = buttonTag; }
}
