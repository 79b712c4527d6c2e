// Stand-in for Google Play services (gcm): the service that gets a push message, started with the
// action "com.google.android.c2dm.intent.RECEIVE", the sender in the extra "from" and the data in
// the extras. The message is handled off the main thread, as Play services does.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every RECEIVE ends up here, even one whose message_type Play services routes
                    // to onDeletedMessages.
                    onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
