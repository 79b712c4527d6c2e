/*
 * Keeps the session going with a repeating alarm that broadcasts back to this receiver.
 * startAliveReceiver schedules the alarm and stopAliveReceiver cancels it. Each delivery restarts
 * the session and schedules the alarm again. Both paths build the PendingIntent the same way, so
 * the system treats them as the same alarm.
 */
package com.belmevel.android.child.safeguards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevel.android.child.core.Session;

public class AliveCheck extends BroadcastReceiver {
    public static final String TAG = AliveCheck.class.getSimpleName();

    private static PendingIntent createAlivePendingIntent(Context context) {
        if (context == null) {
            return null;
        } else {
            // The fixed request code and the explicit intent to this class are what let cancel()
            // match the alarm set by startAliveReceiver. Changing either one in only one place
            // would leave the earlier alarm running.
            return PendingIntent.getBroadcast(context,
                    798756,
                    new Intent(context, AliveCheck.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static void startAliveReceiver(Context context) {
        if (context == null) {
            return;
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = AliveCheck.createAlivePendingIntent(context);

        if (pi != null) {
            // The first delivery is due now and repeats at a requested 1000 ms. As an inexact
            // repeating alarm, the system may batch it or stretch that interval, and RTC_WAKEUP
            // wakes the device.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    1000,
                    pi);
        }
    }

    public static void stopAliveReceiver(Context context) {
        if (context == null) {
            return;
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = AliveCheck.createAlivePendingIntent(context);

        if (pi != null) {
            alarm.cancel(pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the alarm again with a matching PendingIntent replaces the existing one rather
        // than adding a second.
        Session.getInstance(context).start(true);
        AliveCheck.startAliveReceiver(context);
    }
}
