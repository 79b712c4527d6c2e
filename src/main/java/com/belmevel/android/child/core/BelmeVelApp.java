/*
 * Application class that records whether setup is done and, at every process start, asks Session
 * to start the background part. Session checks the setup flag and the should-run flag itself.
 */
package com.belmevel.android.child.core;

import android.app.Application;
import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.storage.Local;

/**
 * The child app. At start it starts the background part when the app is set up and should run.
 */
public class BelmeVelApp extends Application {
    private static final String STORE_APP = "com.belmevel.android.child.core.BelmeVelApp.STORE_APP";
    private static final String KEY_APP_SETUP = "com.belmevel.android.child.core.BelmeVelApp.KEY_APP_SETUP";

    /**
     * Whether the setup wizard was completed.
     */
    public static boolean isAppSetup(Context context) {
        // A null context reads as not set up, and an unset key reads as false.
        return (context != null) && Local.loadBoolean(context, STORE_APP, KEY_APP_SETUP, false);
    }

    public static void setAppSetup(Context context, boolean setup) {
        Local.saveBoolean(context, STORE_APP, KEY_APP_SETUP, setup);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every process start, including one the system makes to deliver a broadcast.
        // Protection therefore resumes without the user opening the app.
        Session.getInstance(this).start();
    }
}
