/*
 * Sends every message to Android's log under the tag "Agent": log forwards to info, print to
 * debug, and error logs its message with the throwable's stack trace.
 */
package util;

import android.util.Log;

/**
 * The SDK's log, under the names its callers use.
 */
public abstract class Log2 {
    static final String TAG = "Agent";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        info(message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void print(String message) {
        debug(message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
