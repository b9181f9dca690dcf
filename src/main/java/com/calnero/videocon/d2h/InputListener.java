package com.calnero.videocon.d2h;

/**
 * onValidateOtp pairs the value with an action type; onOtpDialogCancelled and onResendOtp pass the value alone.
 */
public interface InputListener {
   public void onOtpDialogCancelled(String value);
   public void onResendOtp(String value);
    public void onValidateOtp(String actionType, String value);
}
