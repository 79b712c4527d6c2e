package com.belmevel.android.child.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belmevel.android.child.core.Session;

/**
 * Each time the screen comes back on, the session is started again, in case the system stopped
 * the background part while the device slept.
 */
public class SleepReceiver extends BroadcastReceiver {

    public static final String TAG = SleepReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // Forced, so the services are started again even when this process started them
            // before. start still does nothing when setup is incomplete or protection is off.
            Session.getInstance(context).start(true);
        }
    }

    /**
     * SCREEN_ON reaches only receivers registered at runtime. Each call registers a new receiver
     * instance; a null context is ignored.
     */
    public static void startSleepReceiver(Context context) {
        if (context != null) {
            // A receiver registered on a context lasts only as long as that context. On an
            // Activity it ends with the Activity; on the application context it lasts for the
            // process. Calling this twice means each screen-on starts the session twice.
            context.registerReceiver(new SleepReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }
}
