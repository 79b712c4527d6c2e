/*
 * Reacts to clock ticks, time-zone changes and manual time changes, but only while the app is set
 * up and the session should run. On each tick it restarts the session and resets the stored last
 * UTC time. A zone change whose rules differ from the stored zone turns time-zone lock mode on. A
 * large jump in time, or any time change while already in time-lock mode, asks TimeIO for the time
 * and then either clears the lock or enables lock mode. One shared instance is used, so stop()
 * unregisters the same object that start() registered.
 */
package com.belmevel.android.child.safeguards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.io.TimeIO;

import java.util.TimeZone;

public class TimeChangedReceiver extends BroadcastReceiver {
    public static final String TAG = TimeChangedReceiver.class.getSimpleName();

    private static TimeChangedReceiver instance;
    /**
     * Created on first use. A single instance is needed because unregisterReceiver must get the
     * exact object that was passed to registerReceiver.
     */
    private static TimeChangedReceiver getInstance() {
        if (instance == null) {
            instance = new TimeChangedReceiver();
        }
        return instance;
    }

    public static void start(Context context) {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            // ACTION_TIME_TICK is delivered only to receivers registered at runtime, as here, not
            // to ones declared in the manifest.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);

            context.registerReceiver(getInstance(), filter);
        }
    }

    public static void stop(Context context) {
        if (context != null) {
            context.unregisterReceiver(getInstance());
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (BelmeVelApp.isAppSetup(context)
                && (Session.getInstance(context).shouldRun())) {

            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    Session.getInstance(context).start();
                    TimeChangedUtils.resetLastUTCTime(context);
                    break;

                case Intent.ACTION_TIMEZONE_CHANGED:
                    final TimeZone tz = TimeZone.getDefault();
                    final TimeZone lastTZ = TimeChangedUtils.getLastTimeZone(context);
                    // hasSameRules compares offsets and daylight-saving rules rather than IDs.
                    // Moving between two zone names with identical rules counts as no change, so
                    // the lock is cleared.
                    if (!tz.hasSameRules(lastTZ)) {
                        TimeChangedUtils.setTimeZoneLockModeEnabled(context, true);

                    } else {
                        TimeChangedUtils.setTimeZoneLockModeEnabled(context, false);
                        TimeChangedUtils.resetLastTimeZone(context);
                        TimeChangedUtils.notifyTimeIsRightAgain(context);
                    }
                    break;

                case Intent.ACTION_TIME_CHANGED:
                    // The check also runs when time-lock mode is already on, so a later clock
                    // correction can release the lock. The network time arrives asynchronously in
                    // the listener below.
                    if (TimeChangedUtils.areTimesVeryDifferent(System.currentTimeMillis(),
                            TimeChangedUtils.getLastUTCTime(context))
                            || TimeChangedUtils.isInTimeLockMode(context)) {
                        TimeIO.getTime(new TimeIO.TimeRequestCompleteListener() {
                            @Override
                            public void onTimeRequestComplete(long utcTime) {
                                // Judged against the UTC time TimeIO returned: either the user is
                                // told the time is right again, or lock mode is switched on.
                                if (TimeChangedUtils.checkIfWeShouldGetOutOfThisMode(context, utcTime)) {
                                    TimeChangedUtils.notifyTimeIsRightAgain(context);

                                } else {
                                    TimeChangedUtils.setLockModeEnabled(context, true);
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
