/*
 * Reports the package currently in the foreground. From API 21 it replays the usage events since
 * the last query and keeps the package of the last MOVE_TO_FOREGROUND in static state, so each
 * answer builds on the previous call. Before API 21 it reads the top running task. getPackageName
 * is synchronized so the two static fields always change together across threads.
 */
package com.android.arsnova.utils.compatibility;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.List;

/**
 * Which app is in the foreground. From Android 5.0 on it is read from the usage events (needs
 * usage access, see LollipopUtils); before, from the running tasks.
 */
public class ForegroundAppUtils {

    /** How far back the first query looks. */
    private static final long FIRST_QUERY_WINDOW_MS = DateUtils.HOUR_IN_MILLIS;

    /**
     * Last package seen moving to the foreground; it is left as is when a query finds no such
     * event, so a quiet period still returns the previous answer.
     */
    private static String lastForegroundPackage = null;
    /**
     * Wall-clock end of the previous query in ms; 0 means no query yet.
     */
    private static long lastQueryTime = 0;

    /**
     * The package in the foreground, or null when unknown. Called often, so each call only reads
     * the events since the previous one.
     */
    public static synchronized String getPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getPackageNameFromUsageEvents(context);
        }
        return getPackageNameFromTasks(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getPackageNameFromUsageEvents(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return lastForegroundPackage;
        }
        long now = System.currentTimeMillis();
        // Example: a previous query at 10:00:00 and now 10:00:05 reads only those 5 seconds. On
        // the first call, or when the clock moved back so lastQueryTime is after now, it reads the
        // last hour instead.
        long begin = lastQueryTime > 0 && lastQueryTime <= now ? lastQueryTime : now - FIRST_QUERY_WINDOW_MS;
        UsageEvents events = manager.queryEvents(begin, now);
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            // One Event object is refilled for each event, and the last foreground move read in
            // the window wins.
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    lastForegroundPackage = event.getPackageName();
                }
            }
        }
        // Saved even when events is null, so the same window is not read again.
        lastQueryTime = now;
        return lastForegroundPackage;
    }

    @SuppressWarnings("deprecation")
    private static String getPackageNameFromTasks(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        // Only the top task is asked for, and its top activity's package is the answer; any
        // missing piece gives null.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
