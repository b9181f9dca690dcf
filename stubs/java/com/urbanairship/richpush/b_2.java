// Stand-in for the push SDK's RichPushMessage under its obfuscated name b_2: a message held by the inbox.
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

public class b_2 {

    private final String title;
    private final Date sentDate;
    private final Bundle extras;
    private boolean read;
    RichPushInbox inbox;

    b_2(String title, Date sentDate, Bundle extras) {
        this.title = title;
        this.sentDate = sentDate;
        this.extras = extras;
    }

    /** getTitle() */
    public String c() {
        return title;
    }

    /** isRead() */
    public boolean d() {
        return read;
    }

    /** getSentDate() */
    public Date e() {
        return sentDate;
    }

    /** getExtras() */
    public Bundle g() {
        return extras;
    }

    /** markRead() */
    public void h() {
        if (!read) {
            read = true;
            if (inbox != null) {
                inbox.changed();
            }
        }
    }

    /** delete() */
    public void i() {
        if (inbox != null) {
            inbox.remove((RichPushMessage) this);
        }
    }
}
