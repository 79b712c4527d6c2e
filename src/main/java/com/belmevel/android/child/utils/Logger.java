package com.belmevel.android.child.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug log of the child app.
 */
public abstract class Logger {
    private static final String TAG = "BelmeVel";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Logs the message and shows it in a short toast. A null context only logs.
     */
    public static void toast(Context context, String message) {
        log(message);
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
