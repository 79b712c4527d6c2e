/*
 * Builds the app list for the parental control screens off the main thread. A worker thread
 * queries the launcher activities, keeps one entry per package and leaves out this app. It then
 * adds the inner apps under their fake package names and sorts the list, and the result is posted
 * to the main looper for the listener. Each call starts a new thread that nothing cancels.
 */
package com.quavomex.android.lib.parentalcontrol.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps a child can open: the installed apps with a launcher entry (this app aside) and
 * this app's inner apps. The list is made in the background and handed over on the main thread.
 */
public abstract class GetApps {

    public interface OnAppListCompleteListener {
        void onAppListComplete(List<App> apps);
    }

    /**
     * @param allowed the allowed flag every listed app starts with
     */
    public static void start(Context context, final List<InnerApp> innerApps, final boolean allowed, final OnAppListCompleteListener listener) {
        if (context == null) return;

        // The application context is used so that the worker thread does not hold on to an
        // activity passed in.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<App> apps = getApps(appContext, innerApps, allowed);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs only on the main thread after the list is built, so
                        // the work is done even when no one receives it.
                        if (listener != null) {
                            listener.onAppListComplete(apps);
                        }
                    }
                });
            }
        }).start();
    }

    private static List<App> getApps(Context context, List<InnerApp> innerApps, boolean allowed) {
        List<App> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // Every app starts with the given allowed flag and the next three flags off; the last
            // constructor flag marks inner apps and is set only below.
            App app = new App(packageName, String.valueOf(info.activityInfo.applicationInfo.loadLabel(pm)), allowed, false, false, false);
            // An app with several launcher activities yields one entry, since contains uses
            // App.equals; this app's own launcher entries are skipped.
            if (!packageName.equals(context.getPackageName()) && !apps.contains(app)) {
                apps.add(app);
            }
        }

        if (innerApps != null) {
            for (InnerApp innerApp : innerApps) {
                // Inner apps bypass the duplicate check, so a fake name that repeats in innerApps
                // is listed twice.
                apps.add(new App(innerApp.getFakePackageName(), innerApp.getName(), allowed, false, false, true));
            }
        }

        return App.sort(apps);
    }
}
