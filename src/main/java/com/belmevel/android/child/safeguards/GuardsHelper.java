/*
 * Registers the runtime receivers for user switches, daydream, sleep and time changes in one call.
 * An optional tag names one receiver to leave out; it is matched against each receiver's TAG.
 */
package com.belmevel.android.child.safeguards;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.receivers.DayDreamReceiver;
import com.belmevel.android.child.receivers.SleepReceiver;

public abstract class GuardsHelper {
    public static void start(Context context) {
        GuardsHelper.start(context, null);
    }

    /**
     * A null exceptTAG equals no TAG, so all four receivers start. Passing TimeChangedReceiver.TAG
     * starts only the other three. A null context does nothing.
     */
    public static void start(Context context, String exceptTAG) {
        if (context != null) {
            // UserSwitchReceiver
            if (!UserSwitchReceiver.TAG.equals(exceptTAG)) {
                UserSwitchReceiver.start(context);
            }

            // DayDreamReceiver
            if (!DayDreamReceiver.TAG.equals(exceptTAG)) {
                DayDreamReceiver.startDayDreamReceiver(context);
            }

            // SleepReceiver
            if (!SleepReceiver.TAG.equals(exceptTAG)) {
                SleepReceiver.startSleepReceiver(context);
            }

            // TimeChangedReceiver
            if (!TimeChangedReceiver.TAG.equals(exceptTAG)) {
                TimeChangedReceiver.start(context);
            }
        }
    }
}
