/*
 * A single callback that passes a message string to its implementer.
 */
package com.calnero.videocon.d2h;

public interface MessageListener {
    void onMessage(String message);
}
