/*
 * checkPackageAndSendBroadcast runs on each foreground change. It maps this app's own screens to
 * their inner app package, drops the event while blocking is suspended, and sends only when the
 * app or the time-over verdict changed since the last send. The two flags it reads live in Local's
 * store and are written through setTimeOver and setNotBlocking. The last sent app and verdict are
 * plain static fields, shared by every caller in the process and lost when the process ends.
 * sendBroadcast can also be called directly, and it updates that memory too.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.receivers.ForegroundAppReceiverBase;
import com.quavomex.android.lib.parentalcontrol.storage.Local;

import java.util.List;

/**
 * Works out which app is really in the foreground and tells the app's ForegroundAppReceiverBase
 * about it. The inner apps (screens of this app shown as apps of their own) are reported under
 * their fake package name while this app is in front. The planning's verdict, kept here by the
 * time service, goes with the broadcast as its special extra; the receiver holds it against the
 * app list.
 */
public abstract class WatchAppsUtils {

    /**
     * Value of ForegroundAppReceiverBase.FOREGROUND_APP_EXTRA_SPECIAL: the planning's time is over.
     */
    public static final String SPECIAL_TIME_OVER = "time_over";

    private static final String STORE = "com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils.STORE";
    private static final String KEY_TIME_OVER = "com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils.KEY_TIME_OVER";
    private static final String KEY_NOT_BLOCKING = "com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils.KEY_NOT_BLOCKING";

    /**
     * What was sent last: the same app with the same verdict is not sent again, so the receiver
     * acts once per change of app or of planning verdict.
     */
    private static String lastPackage;
    private static String lastSpecial;

    public static void checkPackageAndSendBroadcast(Context context, String packageName, String currentActivity, List<InnerApp> innerApps) {
        // With no context or package there is nothing to report, and the last-sent memory stays as
        // it was.
        if (context == null || packageName == null) {
            return;
        }

        String foregroundPackage = packageName;
        // Only this app's own package is mapped, and only when the activity and the inner app list
        // are known; the first inner app whose class name equals the activity wins. For example,
        // this app in front on a listed activity is reported under that inner app's fake package,
        // and on any other activity under its own package.
        if (currentActivity != null && innerApps != null && packageName.equals(context.getPackageName())) {
            for (InnerApp innerApp : innerApps) {
                if (currentActivity.equals(innerApp.getClassName())) {
                    foregroundPackage = innerApp.getFakePackageName();
                    break;
                }
            }
        }

        // Checked after the mapping but before the repeat check, so nothing at all is sent while
        // blocking is suspended.
        if (isNotBlocking(context)) {
            // Forgotten, so the app in front is checked again once blocking is back
            lastPackage = null;
            return;
        }

        // Time-over is the only verdict carried; otherwise special is null.
        String special = isTimeOver(context) ? SPECIAL_TIME_OVER : null;
        // TextUtils.equals treats two nulls as equal, so the same app seen again with no verdict
        // on either side is skipped. If lastPackage is X with a null verdict and X comes again
        // after time runs out, special becomes time_over and a new broadcast goes out.
        if (foregroundPackage.equals(lastPackage) && TextUtils.equals(special, lastSpecial)) {
            return;
        }

        sendBroadcast(context, foregroundPackage, currentActivity, false, special);
    }

    /**
     * Sends FOREGROUND_APP_ACTION to this app's own receivers only. What is sent counts as the last
     * sent, so the next check does not undo a cover the accessibility service asked for.
     */
    public static void sendBroadcast(Context context, String packageName, String activity, boolean completelyForbidden, String special) {
        // Recorded before the intent is built, whatever completelyForbidden is, because the repeat
        // check in checkPackageAndSendBroadcast compares only the package and the special.
        lastPackage = packageName;
        lastSpecial = special;
        Intent intent = new Intent(ForegroundAppReceiverBase.FOREGROUND_APP_ACTION);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(ForegroundAppReceiverBase.FOREGROUND_APP_EXTRA_PACKAGE, packageName);
        intent.putExtra(ForegroundAppReceiverBase.FOREGROUND_APP_EXTRA_ACTIVITY, activity);
        intent.putExtra(ForegroundAppReceiverBase.FOREGROUND_APP_EXTRA_COMPLETELY_FORBIDDEN, completelyForbidden);
        // A null special is put as is, in the same extra a verdict would use.
        intent.putExtra(ForegroundAppReceiverBase.FOREGROUND_APP_EXTRA_SPECIAL, special);
        context.sendBroadcast(intent);
    }

    /**
     * The planning's verdict, set by the time service on each change.
     */
    public static boolean isTimeOver(Context context) {
        // Reads false if the time service has never written the flag.
        return Local.loadBoolean(context, STORE, KEY_TIME_OVER, false);
    }

    public static void setTimeOver(Context context, boolean timeOver) {
        Local.saveBoolean(context, STORE, KEY_TIME_OVER, timeOver);
    }

    /**
     * Blocking suspended for a while (the app sent the child to another app), set by the time
     * service.
     */
    public static boolean isNotBlocking(Context context) {
        // Reads false if the flag has never been written.
        return Local.loadBoolean(context, STORE, KEY_NOT_BLOCKING, false);
    }

    public static void setNotBlocking(Context context, boolean notBlocking) {
        Local.saveBoolean(context, STORE, KEY_NOT_BLOCKING, notBlocking);
    }
}
