/*
 * One entry in a CJRButton's modal list: its name, action URL, action page, request and response
 * action, which mirror CJRButton's fields under modal names. The name is read through
 * getmModalButtonName.
 */
package net.calnero.paytm.common.entity;

public class CJRModalButton implements IJRDataModel {

    private String modalButtonName;
    private String modalActionUrl;
    private String modalActionPage;
    private CJRModalActionUrlRequest modalActionUrlRequest;
    private String modalRespAction;

    public String getmModalButtonName() { return modalButtonName; }
    public String getModalActionUrl() { return modalActionUrl; }
    public String getModalActionPage() { return modalActionPage; }
    public CJRModalActionUrlRequest getModalActionUrlRequest() { return modalActionUrlRequest; }
    public String getModalRespAction() { return modalRespAction; }
}
