/*
 * Shows the browser activity's launcher entry when the device is a partner device or the session
 * is online, and hides it otherwise. Nothing is read from the incoming intent, so every broadcast
 * reruns the same check.
 */
package com.belmevel.android.child.safeguards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.PartnerUtils;

public final class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("I should not go here");

        if (PartnerUtils.isPartner(context) || Session.getInstance(context).isOnline()) {
            AppUtils.setAppIconEnabled(context, InnerAppHelper.getBrowserActivity(), true);
        } else {
            AppUtils.setAppIconEnabled(context, InnerAppHelper.getBrowserActivity(), false);
        }
    }
}
