package com.calnero.videocon.d2h;

/**
 * Results, saves and updates each arrive as title and message text.
 */
public interface ValidationListener {
    boolean isEnabled();
    void onResult(String title, String message, String gravity);
    void onSave(String title, String message);
    void onUpdate(String title, String message);
}
