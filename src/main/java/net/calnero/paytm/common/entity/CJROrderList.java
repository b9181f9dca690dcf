/*
 * One page of orders, the URL of the next page, and status and error objects. addNewItems appends
 * each further page onto the same list, and setNextUrl moves the cursor.
 */
package net.calnero.paytm.common.entity;

import java.util.ArrayList;

public class CJROrderList implements IJRDataModel {

    private ArrayList<CJROrder> orderList = new ArrayList<CJROrder>();
    private String nextUrl;
    private CJRStatusError status;
    private CJRError error;

    public ArrayList<CJROrder> getOrderList() { return orderList; }
    public String getNextUrl() { return nextUrl; }
    public void setNextUrl(String nextUrl) { this.nextUrl = nextUrl; }
    public CJRStatusError getStatus() { return status; }
    public CJRError getError() { return error; }

    public void addNewItems(ArrayList<CJROrder> orders) {
        // Appends in order without removing duplicates; a null argument makes addAll throw
        // NullPointerException.
        orderList.addAll(orders);
    }
}
