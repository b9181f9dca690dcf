/*
 * One type serves both levels. An operator entry fills circles, while a product entry fills
 * circle, amount limits, fee and input fields. All fields are read only through getters, and
 * getInputFields() and getFormFields() return the same list.
 */
package net.calnero.paytm.common.entity.recharge;

import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRError;
import net.calnero.paytm.common.entity.IJRDataModel;

// An operator (with its circles) or, inside a circle, one product sold there.
public class CJRRechargeProduct implements IJRDataModel {

    private String name;
    private String productId;
    private String brand;
    private String circle;
    private String operatorLabel;
    private String productType;
    private String shortDesc;
    private String regExp;
    /**
     * The fee is kept as text, not as a number.
     */
    private String convenientFee;
    private String type;
    private String status;
    /**
     * A boolean flag kept apart from the status text; the two are read by separate getters.
     */
    private boolean softblock;
    /**
     * Both limits default to 0 when unset, so a range check of an amount of 50 against minAmount 0
     * and maxAmount 0 fails.
     */
    private int minAmount;
    private int maxAmount;
    private CJRError error;
    /**
     * Starts empty, so an entry with no circles returns an empty list rather than null.
     */
    private ArrayList<CJRCircle> circles = new ArrayList<CJRCircle>();
    /**
     * Has no initializer, so both getInputFields() and getFormFields() may return null.
     */
    private ArrayList<CJRInputFields> inputFields;

    public String getName() {
        return name;
    }

    public String getmProductId() {
        return productId;
    }

    public String getBrand() {
        return brand;
    }

    public String getCircle() {
        return circle;
    }

    public String getOperatorLabel() {
        return operatorLabel;
    }

    public String getProductType() {
        return productType;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getRegExp() {
        return regExp;
    }

    public String getConvenientFee() {
        return convenientFee;
    }

    public String getType() {
        return type;
    }

    // "false" blocks the product.
    public String getStatus() {
        return status;
    }

    public boolean getSoftblock() {
        return softblock;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public CJRError getError() {
        return error;
    }

    public ArrayList<CJRCircle> getCircles() {
        return circles;
    }

    public ArrayList<CJRInputFields> getInputFields() {
        return inputFields;
    }

    // Same list as getInputFields(); the landline screens call it by this name.
    public ArrayList<CJRInputFields> getFormFields() {
        return inputFields;
    }
}
