/*
 * Title, message and two button labels for an error. The title and message have setters, the OK
 * label is set through setOkButton, and the cancel label has only a getter.
 */
package net.calnero.paytm.common.entity;

public class CJRError implements IJRDataModel {

    private String title;
    private String message;
    private String okButtonText;
    private String cancelButtonText;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getOkButtonText() { return okButtonText; }
    public void setOkButton(String okButtonText) { this.okButtonText = okButtonText; }
    public String getCancelButtonText() { return cancelButtonText; }
}
