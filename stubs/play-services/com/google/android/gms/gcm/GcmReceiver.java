// Stand-in for Google Play services (gcm): the receiver of the push broadcast
// "com.google.android.c2dm.intent.RECEIVE", which hands the message to the app's service that takes
// the same action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No wake lock is held here, unlike Play services' receiver.
        context.startService(new Intent(intent.getAction()).putExtras(intent).setPackage(context.getPackageName()));
    }
}
