/*
 * One rich description entry: free text plus an attributes object that gives talktime and
 * validity.
 */
package net.calnero.paytm.common.entity.recharge;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRBrowsePlansRichDesc implements IJRDataModel {

    /**
     * May be null, so check it before reading its talktime or validity.
     */
    private CJRBrowsePlansDescAttributes attributes;
    private String description;

    public CJRBrowsePlansDescAttributes getAttributes() {
        return attributes;
    }

    public String getDescription() {
        return description;
    }
}
