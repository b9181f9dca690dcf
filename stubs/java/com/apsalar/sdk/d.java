// Stand-in for the Apsalar analytics SDK's session calls (under the names the app calls): the
// tracking service is not rebuilt, so a session only logs its start and end.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public final class d {

    private d() {
    }

    /** Starts an analytics session. */
    public static void a(Context context, String apiKey, String secret) {
        Log.d("Apsalar", "session start");
    }

    /** Ends the analytics session. */
    public static void c() {
        Log.d("Apsalar", "session end");
    }
}
