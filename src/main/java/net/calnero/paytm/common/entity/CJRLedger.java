/*
 * Wraps the list of transactions, which starts empty; each CJRTransaction carries its own buttons.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJRLedger implements IJRDataModel {

    private ArrayList<CJRTransaction> transactionList = new ArrayList<CJRTransaction>();

    public ArrayList<CJRTransaction> getTransactionList() { return transactionList; }
}
