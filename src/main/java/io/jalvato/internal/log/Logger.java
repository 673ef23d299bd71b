/*
 * Sends the SDK's messages to Android's log under the single tag "JalvaTo", so they can be
 * filtered together; each method maps to the Log call of the same level.
 */
package io.jalvato.internal.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "JalvaTo";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    /**
     * The throwable's stack trace is logged with the message.
     */
    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void wtf(String message, Throwable throwable) {
        Log.wtf(TAG, message, throwable);
    }
}
