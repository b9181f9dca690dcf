// Stand-in for the push SDK's RichPushManager: one user with an in-memory inbox, and the inbox listeners.
package com.urbanairship.richpush;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RichPushManager {

    private static final RichPushManager SHARED = new RichPushManager();

    private final List<a_2> listeners = new CopyOnWriteArrayList<a_2>();
    private final RichPushUser user = new RichPushUser(this);

    /** RichPushManager.Listener */
    public interface a_2 {
        /** onUpdateMessages(success) */
        void a(boolean success);

        /** onUpdateUser(success) */
        void b(boolean success);
    }

    /** shared() */
    public static RichPushManager b() {
        return SHARED;
    }

    /** addListener */
    public void a(a_2 listener) {
        listeners.add(listener);
    }

    /** removeListener */
    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    /** getRichPushUser() */
    public RichPushUser c() {
        return user;
    }

    void notifyMessagesUpdated() {
        for (a_2 listener : listeners) {
            listener.a(true);
        }
    }
}
