// Stand-in for the push SDK's PushManager under its plain name; same instance as e.b().
package com.urbanairship.push;

public class PushManager extends e {

    private static final PushManager SHARED = new PushManager();

    public static PushManager shared() {
        return SHARED;
    }

    public String getAPID() {
        return j();
    }
}
