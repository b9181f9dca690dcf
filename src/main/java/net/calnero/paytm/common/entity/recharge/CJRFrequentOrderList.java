/*
 * Keeps eight separate lists of frequent orders, and each getter returns its list directly, so
 * callers read and change the live lists. Every list starts empty, so a getter gives no null on a
 * fresh instance. clear() empties all eight lists in place rather than replacing them, which keeps
 * any reference a caller already holds pointing at the same, now empty, list.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.IJRDataModel;

// Frequent orders of the signed-in user, one list per recharge or bill type.
public class CJRFrequentOrderList implements IJRDataModel {

    /**
     * Nothing in this class reassigns these lists, so clear() acts on the same objects that
     * callers already hold.
     */
    private ArrayList<CJRFrequentOrder> prepaidMobileOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> postpaidMobileOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> prepaidDTHOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> prepaidDatacardOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> postpaidDatacardOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> postpaidElectricityOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> postpaidGasOrders = new ArrayList<CJRFrequentOrder>();
    private ArrayList<CJRFrequentOrder> postpaidLandlineOrders = new ArrayList<CJRFrequentOrder>();

    public ArrayList<CJRFrequentOrder> getPrepaidMobileOrdres() {
        return prepaidMobileOrders;
    }

    public ArrayList<CJRFrequentOrder> getPostpaidMobileOrders() {
        return postpaidMobileOrders;
    }

    public ArrayList<CJRFrequentOrder> getPrepaidDTHOrdres() {
        return prepaidDTHOrders;
    }

    public ArrayList<CJRFrequentOrder> getPrepaidDatacardOrdres() {
        return prepaidDatacardOrders;
    }

    public ArrayList<CJRFrequentOrder> getPostpaidDatacardOrders() {
        return postpaidDatacardOrders;
    }

    public ArrayList<CJRFrequentOrder> getPostpaidElectricityOrders() {
        return postpaidElectricityOrders;
    }

    public ArrayList<CJRFrequentOrder> getPostpaidGasOrders() {
        return postpaidGasOrders;
    }

    public ArrayList<CJRFrequentOrder> getPostpaidLandlineOrders() {
        return postpaidLandlineOrders;
    }

    /**
     * Empties each list in place, so a list fetched earlier is empty afterwards too. For example,
     * a screen that kept the result of getPostpaidGasOrders() with three entries sees size 0 after
     * this call. Adding a ninth list means adding it here as well, or it keeps its entries.
     */
    public void clear() {
        prepaidMobileOrders.clear();
        postpaidMobileOrders.clear();
        prepaidDTHOrders.clear();
        prepaidDatacardOrders.clear();
        postpaidDatacardOrders.clear();
        postpaidElectricityOrders.clear();
        postpaidGasOrders.clear();
        postpaidLandlineOrders.clear();
    }
}
