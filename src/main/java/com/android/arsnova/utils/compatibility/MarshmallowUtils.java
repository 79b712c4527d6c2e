/*
 * Tells whether this app may draw over other apps and opens the page that grants it. Before API 23
 * there is no runtime check, so isOverlayEnabled returns true without calling
 * Settings.canDrawOverlays, which does not exist there.
 */
package com.android.arsnova.utils.compatibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay (draw over other apps) permission, which exists from Android 6.0 (API 23) on.
 */
public class MarshmallowUtils {

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Always true before Android 6.0, where the permission is granted at install.
     */
    public static boolean isOverlayEnabled(Context context) {
        return !isMarshmallow() || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user grants this app the overlay permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void launchOverlayAuth(Context context) {
        // The package: URI points the page at this app's own entry, and the new-task flag lets a
        // service call it. Call only from API 23 on: nothing here checks the release or catches a
        // missing page.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
