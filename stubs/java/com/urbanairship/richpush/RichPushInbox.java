// Stand-in for the push SDK's RichPushInbox: holds the messages put into it, newest first; empty at start.
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

public class RichPushInbox {

    private final RichPushManager manager;
    private final List<RichPushMessage> messages = new ArrayList<RichPushMessage>();

    RichPushInbox(RichPushManager manager) {
        this.manager = manager;
    }

    /** Puts a message into the inbox, as a sync would (tests). */
    public void add(RichPushMessage message) {
        synchronized (this) {
            int i = 0;
            while (i < messages.size() && !messages.get(i).e().before(message.e())) {
                i++;
            }
            messages.add(i, message);
            message.inbox = this;
        }
        manager.notifyMessagesUpdated();
    }

    /** getUnreadCount() */
    public synchronized int b() {
        int count = 0;
        for (RichPushMessage message : messages) {
            if (!message.d()) {
                count++;
            }
        }
        return count;
    }

    /** getMessages(): a copy, so callers may change it. Typed as the caller asks (b_2 or RichPushMessage). */
    @SuppressWarnings("unchecked")
    public synchronized <T extends b_2> List<T> c() {
        return new ArrayList<T>((List<T>) (List<?>) messages);
    }

    void remove(RichPushMessage message) {
        boolean removed;
        synchronized (this) {
            removed = messages.remove(message);
        }
        if (removed) {
            manager.notifyMessagesUpdated();
        }
    }

    void changed() {
        manager.notifyMessagesUpdated();
    }
}
