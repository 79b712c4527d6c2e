/*
 * Starts system activities from any context: the home screen and several settings pages, each in a
 * new task because the caller may not be an activity. Every settings launch goes through
 * launchSettings, which turns a missing page into a false result instead of an exception. The
 * Bluetooth and data usage launchers answer false with a long toast, while the Wi-Fi, sound and
 * display launchers ignore the result.
 */
package com.android.arsnova.utils.apps;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.quavomex.utils.R;

/**
 * Opens the home screen and system settings pages.
 */
public class AppUtil {

    /**
     * The new-task flag lets a service or application context start the home activity; unlike
     * launchSettings, a missing home activity is not caught here.
     */
    public static void backToLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchWiFiActivity(Context context) {
        launchSettings(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Tells the user when the device has no Bluetooth.
     */
    public static void launchBluetoothActivity(Context context) {
        // Short-circuit: with no adapter the settings page is never opened, and the same toast
        // covers both that case and a missing page.
        if (BluetoothAdapter.getDefaultAdapter() == null
                || !launchSettings(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS))) {
            Toast.makeText(context, R.string.msg_settings_bluetooth_not_available, Toast.LENGTH_LONG).show();
        }
    }

    public static void launchSoundActivity(Context context) {
        launchSettings(context, new Intent(Settings.ACTION_SOUND_SETTINGS));
    }

    public static void launchDisplayActivity(Context context) {
        launchSettings(context, new Intent(Settings.ACTION_DISPLAY_SETTINGS));
    }

    /**
     * The data usage page: a settings action from Android 9 on, before that the Settings app's
     * own screen. Tells the user when there is none.
     */
    public static void launchDataUsageFragment(Context context) {
        Intent intent;
        // API 28 and up use the public action; older releases name the Settings app's own activity
        // directly, so the result below is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity"));
        }
        if (!launchSettings(context, intent)) {
            Toast.makeText(context, R.string.msg_settings_data_usage_fragment_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a system settings page in a new task. False when the device has none.
     */
    public static boolean launchSettings(Context context, Intent intent) {
        // The flag is added to the caller's intent object itself; it is needed when context is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
