package com.calnero.videocon.d2h;

/** Receives each SMS that CJRSmsReceiver reads. */
public interface ResponseCallback {

    void onSmsReceived(String from, String messageBody);
}
