/*
 * Pairs a result string with a CJRError that holds a title, a message and button labels.
 */
package net.calnero.paytm.common.entity;

public class CJRStatusError implements IJRDataModel {

    private String result;
    private CJRError message;

    public String getResult() { return result; }
    public CJRError getMessage() { return message; }
}
