package com.belmevel.android.child.utils;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.arsnova.utils.info.DeviceUtil;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.safeguards.AdminReceiver;

/**
 * Dialogs and helpers shared by the child app's screens.
 */
public abstract class BelmeVelUtils {

    /**
     * Asks for confirmation, then stops the protection, gives up device admin (an active admin
     * cannot be uninstalled) and opens the system's uninstall screen for this app. The context must
     * be an activity.
     */
    public static void openUninstallDialog(final Context context) {
        if (context == null) return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.activity_settings_uninstall_title)
                .setMessage(R.string.uninstall_dialog_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Session.getInstance(context).setShouldRun(false);

                        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        ComponentName admin = new ComponentName(context, AdminReceiver.class);
                        if (dpm != null && dpm.isAdminActive(admin)) {
                            dpm.removeActiveAdmin(admin);
                        }

                        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Tells how to uninstall the app. The context must be an activity.
     */
    public static void openHowToUninstallDialog(final Context context) {
        if (context == null) return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.how_to_uninstall_title)
                .setMessage(R.string.how_to_uninstall_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The device's name as shown to the parent.
     */
    public static String getFormatedDeviceName() {
        return DeviceUtil.getDeviceName();
    }
}
