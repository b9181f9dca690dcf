/*
 * Summary of one order: its id, name, amount, date, status and status icon as strings, plus an
 * item count. Amount and date stay strings, so any formatting or arithmetic is left to the caller.
 */
package net.calnero.paytm.common.entity;

public class CJROrder implements IJRDataModel {

    private String orderId;
    private String name;
    private String amount;
    private String date;
    private int itemCount;
    private String status;
    private String statusIcon;

    public String getOrderID() { return orderId; }
    public String getName() { return name; }
    public String getAmount() { return amount; }
    public String getDate() { return date; }
    public int getItemCount() { return itemCount; }
    public String getStatus() { return status; }
    public String getStatusIcon() { return statusIcon; }
}
