// Stand-in for the push SDK's PushManager (obfuscated as e): holds the push settings; no device token unless set.
package com.urbanairship.push;

import android.content.BroadcastReceiver;

public class e {

    private boolean enabled;
    private String apid;
    private b_2 notificationBuilder;
    private Class<? extends BroadcastReceiver> intentReceiver;

    /** shared() */
    public static e b() {
        return PushManager.shared();
    }

    /** enablePush() */
    public static void d() {
        b().enabled = true;
    }

    /** getAPID(): the device's push id, null while push is off or no id was set. */
    public String j() {
        return enabled ? apid : null;
    }

    /** Sets the push id a registration would give (tests). */
    public void setAPID(String apid) {
        this.apid = apid;
    }

    /** setNotificationBuilder */
    public void a(b_2 builder) {
        notificationBuilder = builder;
    }

    /** setIntentReceiver */
    public void a(Class<? extends BroadcastReceiver> receiver) {
        intentReceiver = receiver;
    }
}
