package com.lanvanix.sdk.util;

import android.content.Context;

import com.lanvanix.sdk.internal.Log;

import java.util.HashMap;

/**
 * Analytics events are only logged; no analytics service is attached.
 */
public class AnalyticsHandler {
    private static final String TAG = "AnalyticsHandler";

    public static void captureAnalytics(Context context, String event, HashMap<String, String> params) {
        Log.d(TAG, "event: " + event + (params != null ? " " + params : ""));
    }
}
