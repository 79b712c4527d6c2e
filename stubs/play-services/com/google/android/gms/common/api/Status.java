// Stand-in for Google Play services (gms common api): the outcome of a call, with the screen that
// can resolve it when it failed.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class Status {

    private final PendingIntent resolution;

    /**
     * Code and message are dropped in this stub; Play services' Status keeps them.
     */
    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
