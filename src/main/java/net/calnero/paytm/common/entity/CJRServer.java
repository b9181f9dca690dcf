/*
 * Configuration record for one server: endpoint URLs and display texts as strings, feature
 * switches as booleans, and two amount limits and a layout cap as ints. It only stores and returns
 * values; nothing here validates a URL, checks an amount or ties one field to another. CJRServers
 * keeps a list of these records and selects one by comparing serverName with equals. Unset strings
 * read as null, unset switches as false and unset limits as 0, while layoutCount starts at -1.
 */
package net.calnero.paytm.common.entity;

public class CJRServer implements IJRDataModel {

    /**
     * Each String below stays null until assigned, so callers need a null check before building a
     * request from it or showing it.
     */
    private String frequentOrderUrl;
    private String userInfoUpdation;
    private String userAccount;
    private String cartUrl;
    /**
     * This is the key CJRServers.getSelectedServer compares to the selected name. A null
     * serverName is never selected, and when two servers share a name, the earlier one in the list
     * wins.
     */
    private String serverName;
    /**
     * Held as a string, so comparing versions is left to the caller.
     */
    private String androidUpdatedVersion;
    private String pgCancelUrl;
    private String addressUrl;
    private String forgetPassword;
    private String indicativePlan;
    private String autoDetection;
    private String expressCartUrl;
    /**
     * token and userAllToken are separate strings; nothing here keeps them in step.
     */
    private String token;
    private String userAllToken;
    private String banner;
    /**
     * Six separate id strings, one for the category named in each field; none falls back to
     * another when null.
     */
    private String mobileAuid;
    private String dataCardAuid;
    private String dthAuid;
    private String gasAuid;
    private String electricityAuid;
    private String landlineAuid;
    private String myOrders;
    private String changePassword;
    private String paytmCash;
    private String signinUrl;
    private String orderDetail;
    private String signupUrl;
    private String searchUrl;
    private String emailAvailability;
    private String phoneAvailability;
    private String helpScreenUrl;
    private String leadAPIOnAppLaunch;
    private String leadAPIOnOrderSummary;
    private String validatePhone;
    private String otpUrl;
    /**
     * cartVerify and cartCheckout are separate endpoint strings; the record sets no order of calls
     * between them.
     */
    private String cartVerify;
    private String cartCheckout;
    private String emailVerificationLink;
    private String privacyPolicyUrl;
    private String termsAndConditionsUrl;
    private String resetPasswordUrl;
    private String forgotPasswordOTPUrl;
    private String signOutUrl;
    private String paytmCashWalletURL;
    private String checkBalanceUrl;
    private String paytmCashWalletHelpUrl;
    private String couponUrl;
    private String pinCodeUrl;
    private String ledgerUrl;
    /**
     * Holds text rather than a URL, as do ffText, verificationText and the two bargain fields
     * further down.
     */
    private String walletDisclaimerText;
    private String ledgerImageUrl;
    private String paytCashProductId;
    private String savedCardUrl;
    private String tagDeviceUrl;
    private String emailAutoVerificationUrl;
    private String otpNotReceivedUrl;
    private String notificationCenterThumbnail;
    private String checkAvailabilityUrl;
    private String socialAuthUrl;
    private String orderSearchUrl;
    private String socialConfirmPasswordUrl;
    private String tabMenuUrl;
    private String userPreferenceUrl;
    private String ffText;
    private String verificationText;
    private String browsePlansUrl;
    private String closeOrderUrl;
    private String catalogUrl;
    private String webViewUrl;
    private String imageUrl;
    private String bargainButtonText;
    private String bargainSubText;
    /**
     * Each switch reads as false unless assigned, so a missing value reads as off.
     */
    private boolean showStep2;
    private boolean showWalletDisclaimer;
    private boolean ledgerWebView;
    private boolean ffCheckboxChecked;
    private boolean ffCheckboxShown;
    private boolean skipDeals;
    private boolean showPassword;
    private boolean showCarousel;
    /**
     * Limits are plain ints with no range checks; each is 0 until assigned.
     */
    private int paytmCashAmountMax;
    private int amountMax;
    // -1: no cap on the number of home page layouts
    private int layoutCount = -1;

    public String getFrequentOrderUrl() { return frequentOrderUrl; }
    public String getUserInfoUpdation() { return userInfoUpdation; }
    public String getUserAccount() { return userAccount; }
    public String getCartUrl() { return cartUrl; }
    public String getServerName() { return serverName; }
    public String getAndroidUpdatedVersion() { return androidUpdatedVersion; }
    public String getPgCancelUrl() { return pgCancelUrl; }
    public String getAddressUrl() { return addressUrl; }
    public String getForgetPassword() { return forgetPassword; }
    public String getIndicativePlan() { return indicativePlan; }
    public String getAutoDetection() { return autoDetection; }
    public String getExpressCartUrl() { return expressCartUrl; }
    public String getToken() { return token; }
    public String getUserAllToken() { return userAllToken; }
    public String getBanner() { return banner; }
    public String getMobileAuid() { return mobileAuid; }
    public String getDataCardAuid() { return dataCardAuid; }
    public String getDthAuid() { return dthAuid; }
    public String getGasAuid() { return gasAuid; }
    public String getElectricityAuid() { return electricityAuid; }
    public String getLandlineAuid() { return landlineAuid; }
    public String getMyOrders() { return myOrders; }
    public String getChangePassword() { return changePassword; }
    public String getPaytmCash() { return paytmCash; }
    public String getSigninUrl() { return signinUrl; }
    public String getOrderDetail() { return orderDetail; }
    public String getSignupUrl() { return signupUrl; }
    public String getSearchUrl() { return searchUrl; }
    public String getEmailAvailability() { return emailAvailability; }
    /**
     * Reads the phoneAvailability field.
     */
    public String getmPhoneAvailability() { return phoneAvailability; }
    public String getHelpScreenUrl() { return helpScreenUrl; }
    public String getLeadAPIOnAppLaunch() { return leadAPIOnAppLaunch; }
    public String getLeadAPIOnOrderSummary() { return leadAPIOnOrderSummary; }
    public String getValidatePhone() { return validatePhone; }
    /**
     * Reads the otpUrl field.
     */
    public String getGetOtp() { return otpUrl; }
    public String getCartVerify() { return cartVerify; }
    public String getCartCheckout() { return cartCheckout; }
    public String getEmailVerificationLink() { return emailVerificationLink; }
    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }
    public String getTermsAndConditionsUrl() { return termsAndConditionsUrl; }
    public String getResetPasswordUrl() { return resetPasswordUrl; }
    public String getForgotPasswordOTPUrl() { return forgotPasswordOTPUrl; }
    public String getSignOutUrl() { return signOutUrl; }
    public String getPaytmCashWalletURL() { return paytmCashWalletURL; }
    public String getCheckBalanceUrl() { return checkBalanceUrl; }
    public String getPaytmCashWalletHelpUrl() { return paytmCashWalletHelpUrl; }
    public String getCouponUrl() { return couponUrl; }
    public String getPinCodeUrl() { return pinCodeUrl; }
    public String getLedgerUrl() { return ledgerUrl; }
    public String getWalletDisclaimerText() { return walletDisclaimerText; }
    public String getLedgerImageUrl() { return ledgerImageUrl; }
    public String getPaytCashProductId() { return paytCashProductId; }
    public String getSavedCardUrl() { return savedCardUrl; }
    public String getTagDeviceUrl() { return tagDeviceUrl; }
    public String getEmailAutoVerificationUrl() { return emailAutoVerificationUrl; }
    public String getOTPNotReceivedUrl() { return otpNotReceivedUrl; }
    /**
     * Reads the notificationCenterThumbnail field.
     */
    public String getNotificationCenter_thumbnail() { return notificationCenterThumbnail; }
    public String getCheckavailabilityUrl() { return checkAvailabilityUrl; }
    public String getSocialAuthUrl() { return socialAuthUrl; }
    /**
     * Reads the orderSearchUrl field.
     */
    public String getOrderSearchURL() { return orderSearchUrl; }
    public String getSocialConfirmPasswordUrl() { return socialConfirmPasswordUrl; }
    public String getTabMenuUrl() { return tabMenuUrl; }
    /**
     * Reads the userPreferenceUrl field.
     */
    public String getUserPrefferenceUrl() { return userPreferenceUrl; }
    /**
     * Reads ffText, one of the plain-text fields.
     */
    public String getFFText() { return ffText; }
    public String getVerificationText() { return verificationText; }
    public String getBrowsePlansUrl() { return browsePlansUrl; }
    public String getCloseOrderUrl() { return closeOrderUrl; }
    public String getCatalogUrl() { return catalogUrl; }
    public String getWebViewUrl() { return webViewUrl; }
    public String getImageUrl() { return imageUrl; }
    public String getBargainButtonText() { return bargainButtonText; }
    public String getBargainSubText() { return bargainSubText; }
    /**
     * Reads showStep2; like showCarousal, this getter has neither a get nor an is prefix.
     */
    public boolean showStep2() { return showStep2; }
    /**
     * The switch and walletDisclaimerText are separate fields, so the text may be set while this
     * returns false.
     */
    public boolean getShowWalletDisclaimer() { return showWalletDisclaimer; }
    public boolean isLedgerWebView() { return ledgerWebView; }
    /**
     * Checked and shown are independent: a true checked value is stored and returned even when
     * getFFCheckboxShown is false.
     */
    public boolean getFFCheckboxChecked() { return ffCheckboxChecked; }
    public boolean getFFCheckboxShown() { return ffCheckboxShown; }
    public boolean getSkipDeals() { return skipDeals; }
    public boolean getShowPassword() { return showPassword; }
    /**
     * Reads the showCarousel field.
     */
    public boolean showCarousal() { return showCarousel; }
    public int getPaytmCashAmountMax() { return paytmCashAmountMax; }
    /**
     * The two int limits are separate fields, and neither getter consults the other.
     */
    public int getAmountMax() { return amountMax; }
    /**
     * Returns -1 until a count is assigned; 0 is a separate value from -1 and is passed through as
     * is.
     */
    public int getLayoutCount() { return layoutCount; }
}
