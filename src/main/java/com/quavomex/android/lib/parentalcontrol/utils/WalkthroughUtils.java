/*
 * Shows an information dialog with a schedule message. The positive button has no listener, so
 * pressing it only closes the dialog.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.R;

public abstract class WalkthroughUtils {
    public static void openScheduleFirstDialog(Context context) {
        // The context must be able to host a dialog, which for AlertDialog.show usually means an
        // Activity.
        new AlertDialog.Builder(context)
                .setMessage(R.string.walkthroug_dialog_schedule_message)
                .setPositiveButton(R.string.walkthroug_dialog_schedule_button, null)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }
}
