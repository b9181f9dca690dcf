// Stand-in for the Facebook SDK's Session: no Facebook sign-in is done here, so there is no active session.
package com.facebook;

public class Session {

    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    public void closeAndClearTokenInformation() {
        if (activeSession == this) {
            activeSession = null;
        }
    }
}
