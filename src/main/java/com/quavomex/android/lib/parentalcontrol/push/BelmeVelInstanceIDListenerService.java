package com.quavomex.android.lib.parentalcontrol.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class BelmeVelInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Restarts registration on token refresh. Without a "PROJECT" extra it registers project 0.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
