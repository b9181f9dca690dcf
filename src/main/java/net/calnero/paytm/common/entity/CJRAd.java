/*
 * Holds one ad as HTML text, read through getHtml.
 */
package net.calnero.paytm.common.entity;

public class CJRAd implements IJRDataModel {

    private String html;

    public String getHtml() { return html; }
}
