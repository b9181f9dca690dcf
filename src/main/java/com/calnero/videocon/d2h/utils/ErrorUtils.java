package com.calnero.videocon.d2h.utils;

import com.android.volley.VolleyError;

/** Records a failed request the way the other screens do, through the analytics wrapper. */
public class ErrorUtils {

    public static void processError(VolleyError error) {
        ApsalarTracker.reportVolleyError(error);
    }
}
