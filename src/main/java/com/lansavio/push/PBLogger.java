/*
 * Each level method checks its own level against the one Lansavio holds, then logs under the
 * shared tag.
 */
package com.lansavio.push;

import android.util.Log;

/**
 * The SDK's log, under one tag, at and above the level that Lansavio.setLogLevel set.
 */
class PBLogger {
    private static final String TAG = "Lansavio";

    static void v(String message) {
        // String.valueOf turns a null message into the text "null".
        if (logs(Lansavio.LOG_LEVEL.VERBOSE)) Log.v(TAG, String.valueOf(message));
    }

    static void d(String message) {
        if (logs(Lansavio.LOG_LEVEL.DEBUG)) Log.d(TAG, String.valueOf(message));
    }

    static void i(String message) {
        if (logs(Lansavio.LOG_LEVEL.INFO)) Log.i(TAG, String.valueOf(message));
    }

    static void w(String message) {
        if (logs(Lansavio.LOG_LEVEL.WARN)) Log.w(TAG, String.valueOf(message));
    }

    static void e(String message) {
        if (logs(Lansavio.LOG_LEVEL.ERROR)) Log.e(TAG, String.valueOf(message));
    }

    private static boolean logs(Lansavio.LOG_LEVEL level) {
        // Compares enum positions: with WARN set, e (ERROR) logs and d (DEBUG) is dropped; NONE,
        // the last, silences every method.
        return level.compareTo(Lansavio.mLogLevel) >= 0;
    }
}
