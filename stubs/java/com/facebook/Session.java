// Stand-in for the Facebook SDK's Session: no Facebook sign-in is done here, so there is no active session.
package com.facebook;

public class Session {

    /** Nobody signs in with Facebook, so there is never an active session. */
    public static Session getActiveSession() {
        return null;
    }

    /** Sign-out clears the active session's token; there is none. */
    public void closeAndClearTokenInformation() {
    }
}
