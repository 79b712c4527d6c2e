/*
 * Checks whether this app is an active device administrator, and asks the user to activate a given
 * receiver through the system page.
 */
package com.android.arsnova.utils.security;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AdminDeviceHelper {

    /**
     * True when a device admin receiver of this app's package is active.
     */
    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ComponentName> admins = manager.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                // Any receiver of this package counts, not one particular class, so with several
                // receivers one active receiver is enough.
                if (context.getPackageName().equals(admin.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the system page that asks the user to make the given receiver a device admin.
     */
    public static void launchSystemAdminActivity(Activity activity, Class<? extends DeviceAdminReceiver> receiverClass) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // The component is this activity's package with the given class; the system page only
        // accepts a receiver declared as a device admin in the manifest.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, receiverClass));
        // Started without the new-task flag, which is why an Activity is needed rather than any
        // Context.
        activity.startActivity(intent);
    }
}
