package com.belmevel.android.child.receivers;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase;
import com.belmevel.android.child.core.Session;

/**
 * Keeps the session's restriction in step with the planning's verdict, which the blocked-app
 * screens read for their wording.
 */
public class TimeOverReceiver extends TimeOverReceiverBase {

    @Override
    public void onTimeOK(Context context) {
        Session.getInstance(context).setRestricted(false);
    }

    @Override
    public void onTimeOver(Context context) {
        Session.getInstance(context).setRestricted(true);
    }
}
