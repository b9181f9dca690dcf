/*
 * Reports a single on or off change as a boolean.
 */
package com.calnero.videocon.d2h;

public interface ToggleListener {
    public void onToggled(boolean enabled);
}
