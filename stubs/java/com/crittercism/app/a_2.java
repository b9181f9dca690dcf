// Stand-in for the crash-report SDK's Crittercism (obfuscated as a_2): reports nothing.
package com.crittercism.app;

import android.content.Context;

public class a_2 {

    /** initialize(context, appId): does nothing. */
    public static void a(Context context, String appId) {
    }
}
