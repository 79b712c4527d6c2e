/*
 * Receives each change of foreground app from the base receiver and decides, for that package,
 * whether to clear any blocking screen or show one. The decision reads the session flags and this
 * device's app list, loaded from offline storage on every call. A blocked overlay-type app gets
 * ForbiddenForegroundService. Any other blocked app gets ForbiddenOverlayService, with
 * ForbiddenActivity as the fallback when that service's start returns false.
 */
package com.belmevel.android.child.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.receivers.ForegroundAppReceiverBase;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.OverlayAppsUtils;
import com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.services.ForbiddenForegroundService;
import com.belmevel.android.child.ui.activities.ForbiddenActivity;
import com.belmevel.android.child.ui.services.ForbiddenOverlayService;

import java.util.List;

/**
 * Lets the app now in the foreground run, or covers it with the blocked-app screen: the overlay
 * when this app may draw over others, else the forbidden screen. An app that draws over the others
 * (chat heads) gets the foreground overlay instead.
 */
public class ForegroundAppReceiver extends ForegroundAppReceiverBase {

    @Override
    public void onForegroundAppReceived(Context context, String packageName, String activity, boolean completelyForbidden, String special) {
        // Nothing is blocked until setup is finished, and a null package is ignored.
        if (packageName == null || !BelmeVelApp.isAppSetup(context)) {
            return;
        }

        Session session = Session.getInstance(context);
        // With protection off this returns before any screen is shown or cleared, so a blocking
        // screen already on display stays as it is.
        if (!session.shouldRun()) {
            return;
        }

        if (isAllowed(context, session, packageName, completelyForbidden, special)) {
            // Both blocking screens are stopped when an allowed app comes up, so a screen left
            // from the previous app closes.
            ForbiddenOverlayService.stop(context);
            ForbiddenForegroundService.stop(context);
            return;
        }

        if (OverlayAppsUtils.getOverlayApp(packageName) != null) {
            ForbiddenForegroundService.start(context, packageName);
        } else if (!ForbiddenOverlayService.start(context, packageName, completelyForbidden)) {
            ForbiddenActivity.start(context, packageName, completelyForbidden);
        }
    }

    /**
     * This app and the home screen always run, and so do the critical apps unless the app is
     * completely forbidden. When the planning's time is over nothing else runs; otherwise the app
     * list decides. Without an app list (nothing set yet) every app runs.
     */
    private boolean isAllowed(Context context, Session session, String packageName, boolean completelyForbidden, String special) {
        // This check comes first, so completelyForbidden blocks every package, including this app
        // and the home screen.
        if (completelyForbidden) {
            return false;
        }
        if (packageName.equals(context.getPackageName()) || isHome(context, packageName)) {
            return true;
        }

        // The list is read from storage and parsed on every foreground change, so a parent's edit
        // applies at the next app switch.
        List<App> apps = App.loadListFromJson(LoadIO.getInstance(context).loadStringOffline(session.getUserId(), Protocol.CONFIGURATION_APPLIST));
        App app = null;
        if (apps != null) {
            // indexOf compares entries with App.equals, so this probe, built from the package name
            // alone, finds an entry only if equals compares package names.
            int index = apps.indexOf(new App(packageName, null, false, false, false, false));
            if (index >= 0) {
                app = apps.get(index);
            }
        }

        // Critical apps pass before the time-over check, so they keep running after the planning's
        // time is up.
        if (app != null && app.isCritical()) {
            return true;
        }
        // SPECIAL_TIME_OVER blocks every remaining app, even those the list allows.
        if (WatchAppsUtils.SPECIAL_TIME_OVER.equals(special)) {
            return false;
        }
        // For example, an app installed after the list was saved has a launcher entry but no list
        // entry, so it runs only when areNewAppsAllowed is true.
        if (app != null) {
            return app.isAllowed();
        }
        // Not in the list: system screens without a launcher entry (choosers, permission dialogs)
        // run; an app installed since the list was made runs if new apps are allowed
        return apps == null
                || context.getPackageManager().getLaunchIntentForPackage(packageName) == null
                || session.areNewAppsAllowed();
    }

    /**
     * Any activity that answers the HOME intent counts, so every installed launcher passes, not
     * only the default one.
     */
    private boolean isHome(Context context, String packageName) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // Flag 0 returns all matching activities, without limiting them to the default one.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(homeIntent, 0)) {
            if (resolveInfo.activityInfo != null && packageName.equals(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
