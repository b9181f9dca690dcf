/*
 * Each method passes the tag, the message and any throwable straight to android.util.Log. d and i
 * drop the line unless Constants.DEBUG_LOGGING is true, while w and e never check it.
 */
package com.lanvanix.sdk.internal;

/**
 * The SDK's logging: debug and info lines only while Constants.DEBUG_LOGGING is on, warnings and
 * errors always.
 */
public class Log {

    public static void d(String tag, String msg) {
        // The flag is tested inside the method, so the caller still builds the message string even
        // when nothing is logged.
        if (Constants.DEBUG_LOGGING) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (Constants.DEBUG_LOGGING) android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (Constants.DEBUG_LOGGING) android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
