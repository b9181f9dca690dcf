// Stand-in for the push SDK's start-up class (UAirship, obfuscated as m): no push service is reached.
package com.urbanairship;

import android.app.Application;

public class m {

    /** takeOff: nothing to start, as push and inbox state are held in memory. */
    public static void a(Application application) {
    }
}
