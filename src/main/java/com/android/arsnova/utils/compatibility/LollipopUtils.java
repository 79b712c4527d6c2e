/*
 * Checks and requests usage access, which the usage events query needs from API 21 on. The check
 * reads this app's op mode for its own uid and package. The request opens the system usage access
 * page through AppUtil.launchSettings, so a device without that page gives false rather than an
 * exception.
 */
package com.android.arsnova.utils.compatibility;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.android.arsnova.utils.apps.AppUtil;

/**
 * The usage access permission, which the foreground app detection needs from Android 5.0 (API 21)
 * on.
 */
public class LollipopUtils {

    /**
     * True when this app has usage access; always true before Android 5.0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean amIRegisteredForStats(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts; any other
        // mode, MODE_DEFAULT included, gives false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the system usage access page. False when the device has none.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean launchUsageStatsPermission(Context context) {
        // Older releases have no such page, so no launch is tried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return AppUtil.launchSettings(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
