/*
 * Static helpers over PackageManager for the parental control lists. They carry saved flags over
 * to a freshly listed set of apps, look up labels and icons (inner apps answer to their fake
 * package names), switch this app's launcher components and open the system date settings. Each
 * returns null or does nothing when the context or the package is null.
 */
package com.quavomex.android.lib.parentalcontrol.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.List;

/**
 * Installed apps: names, icons, list merging and launcher icons.
 */
public abstract class AppUtils {

    /**
     * The installed apps, each taking the allowed and critical flags it has in the saved list. An
     * app missing from the saved list keeps its own flags; saved apps no longer installed are
     * dropped.
     */
    public static List<App> merge(List<App> installed, List<App> saved) {
        if (installed != null && saved != null) {
            for (App app : installed) {
                // indexOf relies on App.equals, so a saved app matches an installed one by
                // whatever equals compares; if saved holds duplicates, the first one wins.
                int index = saved.indexOf(app);
                if (index >= 0) {
                    App savedApp = saved.get(index);
                    app.setAllowed(savedApp.isAllowed());
                    app.setCritical(savedApp.isCritical());
                }
            }
        }
        // The installed list itself is changed in place and returned, so callers holding it see
        // the new flags; with either list null it comes back unchanged.
        return installed;
    }

    /**
     * The label of an installed app, null if the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        if (context == null || packageName == null) return null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The icon of an app: an inner app's own icon when the package is an inner app's fake one,
     * otherwise the installed app's icon; null if neither.
     */
    public static Drawable getAppIcon(Context context, String packageName, List<InnerApp> innerApps) {
        if (context == null || packageName == null) return null;
        if (innerApps != null) {
            for (InnerApp innerApp : innerApps) {
                // Inner apps are checked first, so a fake package name wins even if an installed
                // package carries the same name.
                if (packageName.equals(innerApp.getFakePackageName())) {
                    return ContextCompat.getDrawable(context, innerApp.getIcon());
                }
            }
        }
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openDateSettings(Context context) {
        if (context == null) return;
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        // The context may not be an activity, and starting an activity from a non-activity context
        // needs the new task flag; without it the start fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows or hides the launcher icons of this app's activities.
     */
    public static void setAppIconEnabled(Context context, List<Class<?>> activities, boolean enabled) {
        if (activities != null) {
            for (Class<?> activity : activities) {
                setAppIconEnabled(context, activity, enabled);
            }
        }
    }

    public static void setAppIconEnabled(Context context, Class<?> activity, boolean enabled) {
        if (context == null || activity == null) return;
        // DONT_KILL_APP keeps this app's process running while its own components change state; a
        // disabled launcher activity no longer shows an icon in the launcher.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, activity),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
