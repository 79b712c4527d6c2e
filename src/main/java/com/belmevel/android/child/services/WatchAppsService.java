/*
 * Extends WatchAppsServiceBase, and its one app-specific input is the inner-app list
 * InnerAppHelper builds for this service's context. start passes its interval and this class to
 * the base.
 */
package com.belmevel.android.child.services;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.services.WatchAppsServiceBase;
import com.belmevel.android.child.core.InnerAppHelper;

import java.util.List;

public class WatchAppsService extends WatchAppsServiceBase {

    public static void start(Context context, int interval) {
        WatchAppsServiceBase.start(context, interval, WatchAppsService.class);
    }

    public static void stop(Context context) {
        WatchAppsServiceBase.stop(context, WatchAppsService.class);
    }

    @Override
    public List<InnerApp> getInnerApps() {
        return InnerAppHelper.getInnerApps(this);
    }
}
