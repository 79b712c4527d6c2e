/*
 * Supplies the app-specific parts that ForbiddenForegroundServiceBase needs to show its block
 * screen for a forbidden app. These are the layout and view IDs, the text resources, the app's
 * name and icon looked up by package name, and two time values in seconds. Being out of schedule
 * is taken from the session's restricted flag. start and stop pass this class to the base so the
 * base runs this subclass.
 */
package com.belmevel.android.child.services;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.arsnova.utils.model.OverlayApp;
import com.android.arsnova.utils.services.ForbiddenForegroundServiceBase;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.utils.OverlayAppsUtils;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;

public class ForbiddenForegroundService extends ForbiddenForegroundServiceBase {

    public static void start(Context context, String packageName) {
        ForbiddenForegroundServiceBase.start(context, packageName, ForbiddenForegroundService.class);
    }

    public static void stop(Context context) {
        ForbiddenForegroundServiceBase.stop(context, ForbiddenForegroundService.class);
    }

    @Override
    public Drawable getAppIcon(String packageName) {
        return AppUtils.getAppIcon(this, packageName, null);
    }

    @Override
    public int getAppIconResID() {
        return R.id.service_forbidden_app_icon;
    }

    @Override
    public String getAppName(String packageName) {
        return AppUtils.getAppName(this, packageName);
    }

    @Override
    public int getButtonResID() {
        return R.id.service_forbidden_temp_allow;
    }

    @Override
    public int getDetailResID() {
        return R.id.service_forbidden_detail;
    }

    @Override
    public int getForbiddenTextID(boolean isOverride) {
        if (isOverride) {
            return R.string.fragment_forbidden_app_forbidden_over_text;
        } else {
            return R.string.fragment_forbidden_app_forbidden_text;
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.service_forbidden_foreground;
    }

    @Override
    public long getMaxAllowedSeconds() {
        // 60 seconds here, against 5 * 60 = 300 seconds in getNotAllowedSeconds.
        return 60;
    }

    @Override
    public long getNotAllowedSeconds() {
        return 5 * 60;
    }

    @Override
    public OverlayApp getOverlayApp(String packageName) {
        // Looked up by package name alone through OverlayAppsUtils, without this service's
        // context.
        return OverlayAppsUtils.getOverlayApp(packageName);
    }

    @Override
    public int getTextResID() {
        return R.id.service_forbidden_text;
    }

    @Override
    public int getTimerTextID(boolean isOverride) {
        if (isOverride) {
            return R.string.service_forbidden_timer;
        } else {
            return R.string.service_forbidden_allow_temp;
        }
    }

    @Override
    public boolean isOutOfSchedule() {
        return Session.getInstance(this).isRestricted();
    }
}
