/*
 * Reads the device's maker and model from Build, and this app's version name from the package
 * manager.
 */
package com.android.arsnova.utils.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtil {

    /**
     * Manufacturer and model; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        // Case is ignored in the check. Manufacturer "Acme" with model "X1" gives "Acme X1", and
        // model "acme x1" alone gives "Acme x1". An empty manufacturer always matches, leaving the
        // model.
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        name = name.trim();
        // When both fields are empty the name is an empty string, which charAt(0) would fail on.
        if (name.isEmpty()) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The app's versionName, or null when it can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
