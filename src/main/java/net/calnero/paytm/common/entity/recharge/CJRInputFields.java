package net.calnero.paytm.common.entity.recharge;

import net.calnero.paytm.common.entity.IJRDataModel;

// One input of a bill form (consumer number, account number...).
public class CJRInputFields implements IJRDataModel {

    private String title;
    private String subTitle;
    private String alphaNumeric;
    private String regex;
    private String configKey;

    public String getTitle() {
        return title;
    }

    // Same value as getTitle(); the landline screens call it by this name.
    public String getDisplayTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getAlphaNumeric() {
        return alphaNumeric;
    }

    public String getRegex() {
        return regex;
    }

    public String getConfigKey() {
        return configKey;
    }
}
