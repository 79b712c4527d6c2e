/*
 * Sends debug messages to logcat, all under one tag so they can be filtered together.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.util.Log;

/**
 * Debug log of the library.
 */
public class Logger {
    private static final String TAG = "ParentalControl";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
