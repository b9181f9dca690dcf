/*
 * Asks whether passwords may be shown, and receives sign-up, sign-in or web-page titles and
 * messages.
 */
package com.calnero.videocon.d2h;

public interface ValidationListener {
    boolean isShowPasswordEnabled();
    void onSignUp(String title, String message, String gravity);
    void onSignIn(String title, String message);
    void openWebPage(String title, String message);
}
