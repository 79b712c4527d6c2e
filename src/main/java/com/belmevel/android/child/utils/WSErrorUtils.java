package com.belmevel.android.child.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.belmevel.android.child.R;

/**
 * Provides helpful methods to display dialogs describing WS-related errors to the user
 */
public abstract class WSErrorUtils
{

    /**
     * Display an error dialog
     * @param context Context
     * @param title Message title
     * @param message Message body
     */
    private static void showErrorDialog(Context context, String title, String message)
    {
        // Any missing argument silently shows nothing.
        if(context == null || title == null || message == null)
            return;
        try
        {
            // BadTokenException is thrown when the context is not an active window; the dialog is
            // then skipped.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        catch(WindowManager.BadTokenException ex)
        {
            // Fail in some cases
            // Not a big issue
        }
    }

    /**
     * Availability is judged by the active network's state. Any exception during the check counts
     * as no network.
     */
    private static boolean isNetworkAvailable(Context context) {
        boolean isAvailable;
        try
        {
            isAvailable = NetworkInfoUtil.checkNetworkState(context);
        }
        catch (Exception e)
        {
            isAvailable = false;
        }
        return isAvailable;

    }

    /**
     * Uses the network-specific text when the check fails and the generic text otherwise.
     */
    public static void onLoadError(Context context)
    {
        if(context == null)
            return;
        String title, message;
        if(!isNetworkAvailable(context))
        {
            title = context.getString(R.string.alert_wserror_load_network_title);
            message = context.getString(R.string.alert_wserror_load_network_message);
        }
        else
        {
            title = context.getString(R.string.alert_wserror_load_unknown_title);
            message = context.getString(R.string.alert_wserror_load_unknown_message);
        }
        showErrorDialog(context, title, message);
    }

    /**
     * Same choice as onLoadError, using the save-specific strings.
     */
    public static void onSaveError(Context context)
    {
        if(context == null)
            return;
        String title, message;
        if(!isNetworkAvailable(context))
        {
            title = context.getString(R.string.alert_wserror_save_network_title);
            message = context.getString(R.string.alert_wserror_save_network_message);
        }
        else
        {
            title = context.getString(R.string.alert_wserror_save_unknown_title);
            message = context.getString(R.string.alert_wserror_save_unknown_message);
        }
        showErrorDialog(context, title, message);
    }


}
