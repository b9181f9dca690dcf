/*
 * A mutable bundle of one recharge's amount, operator, operator URL and its type, circle, product
 * id and product object, filled by setters and read by getters. The int fields default to 0 and
 * the boolean to false until they are set.
 */
package net.calnero.paytm.common.entity.recharge;

import net.calnero.paytm.common.entity.IJRDataModel;

// What the recharge form hands to the recharge presenter.
public class CJRRechargeData implements IJRDataModel {

    private String no;
    /**
     * The amount is text, so callers parse it when they need a number.
     */
    private String amount;
    private String operator;
    private String operatorUrl;
    private String operatorUrlType;
    private String circle;
    private String productId;
    /**
     * Holds the full product object beside its id in productId. The two are set separately, so
     * nothing here keeps them in step.
     */
    private CJRRechargeProduct rechargeProduct;
    private boolean fastForward;
    private int configSelected;
    /**
     * A plain int that defaults to 0, so a reader cannot tell a deliberately set 0 from a value
     * that was never set.
     */
    private int circleSelectionIndex;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorUrl() {
        return operatorUrl;
    }

    public void setOperatorUrl(String operatorUrl) {
        this.operatorUrl = operatorUrl;
    }

    public String getOperatorUrlType() {
        return operatorUrlType;
    }

    public void setOperatorUrlType(String operatorUrlType) {
        this.operatorUrlType = operatorUrlType;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public CJRRechargeProduct getRechargeProduct() {
        return rechargeProduct;
    }

    /**
     * Stores the reference without copying it, so later changes to that product also show through
     * getRechargeProduct().
     */
    public void setRechargeProduct(CJRRechargeProduct rechargeProduct) {
        this.rechargeProduct = rechargeProduct;
    }

    public void setFastForward(boolean fastForward) {
        this.fastForward = fastForward;
    }

    public void setConfigSelected(int configSelected) {
        this.configSelected = configSelected;
    }

    public int getCircleSelectionIndex() {
        return circleSelectionIndex;
    }

    public void setCircleSelectionIndex(int circleSelectionIndex) {
        this.circleSelectionIndex = circleSelectionIndex;
    }
}
