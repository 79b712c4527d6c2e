/*
 * Reads the secure settings to tell whether this app's accessibility service is on, and opens the
 * system page where the user can turn it on. Both methods are static and keep no state; a null
 * context or activity makes them return false or do nothing.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * State and settings screen of the app's accessibility service.
 */
public abstract class AccessibilityUtils {

    /**
     * True when accessibility is on and one of the enabled services belongs to this app.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }

        // A missing setting reads as 0, which counts as off.
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }

        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }

        // The setting lists "package/class" components separated by ':'
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            String service = splitter.next();
            // The trailing slash makes the package match exact, so a package whose name only
            // begins with this one's name does not count.
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public static void openAccessibility(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }
}
