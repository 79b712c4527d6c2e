/*
 * Listens for user switches on Android 4.2 and later, where multiple users exist. When the current
 * user moves to the background, it loads the email address for the session user. If that address
 * is valid, it sends a message naming the device's manufacturer and model. start() registers a new
 * receiver and keeps it in a static field so stop() can unregister it.
 */
package com.belmevel.android.child.safeguards;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.arsnova.utils.network.URLUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.io.EmailIO;
import com.belmevel.android.child.model.Email;

public class UserSwitchReceiver extends BroadcastReceiver {
    public static final String TAG = UserSwitchReceiver.class.getSimpleName();

    // the receiver registered by start(), so that stop() can unregister it
    private static UserSwitchReceiver registeredReceiver;

    private static boolean isMultiUserSupported() {
        // JELLY_BEAN_MR1 is API 17, the level that added the ACTION_USER_BACKGROUND and
        // ACTION_USER_FOREGROUND broadcasts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void start(Context context) {
        if (context != null && UserSwitchReceiver.isMultiUserSupported()) {
            UserSwitchReceiver receiver = new UserSwitchReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_BACKGROUND);
            filter.addAction(Intent.ACTION_USER_FOREGROUND);

            // Each call registers a new receiver, and only the most recent one is remembered.
            // stop() can reach only that one.
            context.registerReceiver(receiver, filter);
            registeredReceiver = receiver;
        }
    }

    public static void stop(Context context) {
        if (context != null && registeredReceiver != null) {
            context.unregisterReceiver(registeredReceiver);
            registeredReceiver = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onReceive(final Context context, Intent intent) {
        // Returns early below API 17, even though start() never registers there.
        if (!UserSwitchReceiver.isMultiUserSupported()) {
            return;
        }

        // ACTION_USER_FOREGROUND is in the filter but has no branch here, so it does nothing.
        if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
            Session session = Session.getInstance(context);

            LoadIO loadIO = LoadIO.getInstance(context);

            // The address arrives later through the listener. Nothing is sent if it fails
            // URLUtils.isValidEmail.
            loadIO.loadEmail(session.getUserId(),
                    false,
                    new LoadContract.EmailLoadedListener() {
                        @Override  public void onEmailLoaded(String result) {
                            if (URLUtils.isValidEmail(result)) {
                                String sessionSubject = context.getString(R.string.session_email_subject);
                                String sessionName = context.getString(R.string.session_email_name);
                                // The message format gets one argument, "manufacturer - model",
                                // for example "Acme - X1".
                                String messageNotify = String.format(context.getString(R.string.session_email_message),
                                        Build.MANUFACTURER + " - " + Build.MODEL);

                                Email email = new Email(result, sessionName, sessionSubject, messageNotify);

                                // Sent with a null second argument. Nothing here waits for or
                                // checks the result.
                                EmailIO.sendEmail(email, null);
                            }
                        }
                    });
        }
    }
}
