/*
 * Each tracking call writes one debug log line under TAG and sends nothing anywhere; initialize
 * only logs that a session started. Event lines read as name (type) key=value, and
 * reportVolleyError skips a null error.
 */
package com.calnero.videocon.d2h.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

/**
 * Analytics wrapper. The tracking service is not part of this build, so events are only logged.
 */
public class ApsalarTracker {

    private static final String TAG = "ApsalarTracker";

    public static void initialize(Context context) {
        Log.d(TAG, "session started");
    }

    public static void trackEvent(String name, int type) {
        Log.d(TAG, name + " (" + type + ")");
    }

    public static void trackEventWithArgs(String name, int type, String key, Object value) {
        // The values go through string concatenation, so a null value is logged as "null".
        Log.d(TAG, name + " (" + type + ") " + key + "=" + value);
    }

    public static void trackEventWithArgs(String name, int type, String key1, Object value1,
                                          String key2, Object value2) {
        Log.d(TAG, name + " (" + type + ") " + key1 + "=" + value1 + " " + key2 + "=" + value2);
    }

    public static void reportVolleyError(VolleyError error) {
        if (error != null) {
            Log.d(TAG, "error " + error.getMessage() + " " + error.getUrl());
        }
    }
}
