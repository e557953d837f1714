/*
 * Static helpers that write each message to the Android log under the single tag "MSDK", one
 * method per priority level. f logs through Log.wtf.
 */
package com.alretix.msdk.internal;

import android.util.Log;

/**
 * Simple utility class to log messages.
 */
public final class Logger {
    private static final String TAG = "MSDK";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void f(String message) {
        Log.wtf(TAG, message);
    }
}
