package com.belmevel.android.child.utils;

/**
 * Analytics events. Analytics is an outside service: the event is logged and nothing is sent.
 */
public abstract class AnalyticsUtils {

    public static void send(String category, String action) {
        send(category, action, null);
    }

    public static void send(String category, String action, String label) {
        Logger.log("Analytics: " + category + "/" + action + (label != null ? "/" + label : ""));
    }
}
