// Stand-in for the push SDK's RichPushUser: owns the inbox.
package com.urbanairship.richpush;

public class RichPushUser {

    private final RichPushInbox inbox;

    RichPushUser(RichPushManager manager) {
        inbox = new RichPushInbox(manager);
    }

    /** getInbox() */
    public RichPushInbox d() {
        return inbox;
    }
}
