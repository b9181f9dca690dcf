/*
 * Terms and conditions attached to a grid's offer text (see CJRGrid): a title and a message.
 */
package net.calnero.paytm.common.entity.shopping;

import net.calnero.paytm.common.entity.IJRDataModel;

public class CJRTermsAndConditions implements IJRDataModel {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
