/*
 * Accessibility service on top of WatchAppsAccessibilityServiceBase that supplies the
 * accessibility and device-admin description strings. Whether it runs is left to the session's
 * shouldRun. start and stop pass this class so the base acts on this subclass.
 */
package com.belmevel.android.child.services;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.services.WatchAppsAccessibilityServiceBase;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;

public class WatchAppsAccessibilityService extends WatchAppsAccessibilityServiceBase {

    public static void start(Context context) {
        WatchAppsAccessibilityServiceBase.start(context, WatchAppsAccessibilityService.class);
    }

    public static void stop(Context context) {
        WatchAppsAccessibilityServiceBase.stop(context, WatchAppsAccessibilityService.class);
    }

    @Override
    protected String getAccessDescText() {
        return getString(R.string.accessibility_service_description);
    }

    @Override
    protected String getAdminDescText() {
        return getString(R.string.admin_receiver_description);
    }

    @Override
    protected boolean shouldRun() {
        return Session.getInstance(this).shouldRun();
    }
}
