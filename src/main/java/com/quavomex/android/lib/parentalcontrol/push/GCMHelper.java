/*
 * Starts push token registration, but only when Google Play services reports success on the
 * device, and chooses between two registration services. Each entry point stops the other service
 * before starting its own, so starting one flow first stops the other. If the context is null or
 * the services are unavailable, nothing is started and the caller gets no signal.
 */
package com.quavomex.android.lib.parentalcontrol.push;

import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class GCMHelper {

    /**
     * Any result other than ConnectionResult.SUCCESS counts as unavailable, including states the
     * user could resolve.
     */
    private static boolean isPlayServicesAvailable(Context context) {
        Logger.log("==> Registering GCM 3");
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        Logger.log("==> Registering GCM Result: " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.log("==> Registering GCM 4");
            return false;
        }
        return true;
    }

    public static void registerGCM(Context context, int project) {
        if (context != null) {
            Logger.log("==> Registering GCM 1");
            if (isPlayServicesAvailable(context)) {
                Logger.log("==> Registering GCM 2");
                context.stopService(new Intent(context, RegistrationLocalIntentService.class));
                Intent intent = new Intent(context, RegistrationIntentService.class);
                // RegistrationIntentService reads this extra as the project selector and defaults
                // to 0 when it is absent. Only 0 and 1 lead to a token being saved.
                intent.putExtra("PROJECT", project);
                context.startService(intent);
            }
        }
    }

    public static void registerGCMLocal(Context context) {
        if (context != null) {
            Logger.log("==> Registering GCM 1");
            if (isPlayServicesAvailable(context)) {
                Logger.log("==> Registering GCM 2");
                context.stopService(new Intent(context, RegistrationIntentService.class));
                context.startService(new Intent(context, RegistrationLocalIntentService.class));
            }
        }
    }
}
