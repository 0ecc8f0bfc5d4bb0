/*
 * Sends messages to Logcat under one fixed tag; log and d both write at debug level, and info and
 * i both write at info level.
 */
package com.ralnolio.familyhealth.utils;

import android.util.Log;

public class SmartLog {
    private static final String TAG = "FamilyHealth";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text null, which Log would otherwise
        // reject.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
