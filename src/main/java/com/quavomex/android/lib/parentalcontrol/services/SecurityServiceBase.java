/*
 * Runs a polling loop on the main thread handler: onCreate posts the check, each run schedules the
 * next one after the static interval, and onDestroy removes it. Each check takes the first failing
 * condition in a fixed priority and hands its type to the subclass to show a screen, rate-limited
 * through two instance fields. The subclass's own check then always runs. The activity in front
 * comes from the accessibility service's static field.
 */
package com.quavomex.android.lib.parentalcontrol.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;

/**
 * Checks at a fixed interval that nothing the protection rests on was switched off: the device
 * admin, the clock (time lock), the usage access and the overlay permission. The first one found
 * off opens the security screen of its type (0 to 3, as SecurityActivity numbers them).
 */
public abstract class SecurityServiceBase extends Service {

    public static final int TYPE_ADMIN_DISABLED = 0;
    public static final int TYPE_TIME_CHANGED = 1;
    public static final int TYPE_STATS_DISABLED = 2;
    public static final int TYPE_OVERLAY_DISABLED = 3;

    /**
     * The screen of one type is opened again at most this often (ms), so the child can go through
     * the system settings it opens to fix the problem.
     */
    private static final long RELAUNCH_DELAY_MS = 30 * 1000;

    public static void start(Context context, int interval, Class<? extends SecurityServiceBase> classDefinition) {
        if (context != null) {
            // interval is static and shared by every instance; a running loop reads the new value
            // at its next reschedule, without a restart.
            SecurityServiceBase.interval = interval;
            context.startService(new Intent(context, classDefinition));
        }
    }

    public static void stop(Context context, Class<? extends SecurityServiceBase> classDefinition) {
        if (context != null) {
            context.stopService(new Intent(context, classDefinition));
        }
    }

    /**
     * Poll period in ms, shared by all instances; it stays at 1000 until start gives another
     * value.
     */
    private static int interval = 1000;

    /**
     * -1 means nothing has been launched, or the last check found no problem; either way, any
     * problem found next launches at once.
     */
    private int lastLaunchedType = -1;
    private long lastLaunchTime = 0;

    /**
     * Created at construction with the current thread's looper, the main thread for a service, so
     * every check runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
            // Rescheduled only after check returns, so a slow check stretches the period instead
            // of overlapping the next one.
            handler.postDelayed(checkTask, interval);
        }
    };

    public abstract String getSecurityActivityName();

    public abstract void launchSecurityActivity(int type);

    public abstract void performAppDependentSecurityCheck();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(checkTask);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        super.onDestroy();
    }

    protected void check() {
        int type = -1;
        // The order sets priority: with the admin off and the clock changed, only the admin screen
        // is shown until the admin is back on.
        if (!AdminDeviceHelper.isDeviceAdminEnabled(this)) {
            type = TYPE_ADMIN_DISABLED;
        } else if (TimeChangedUtils.isInTimeLockMode(this) || TimeChangedUtils.isInTimeZoneLockMode(this)) {
            type = TYPE_TIME_CHANGED;
        } else if (!LollipopUtils.amIRegisteredForStats(this)) {
            type = TYPE_STATS_DISABLED;
        } else if (!MarshmallowUtils.isOverlayEnabled(this)) {
            type = TYPE_OVERLAY_DISABLED;
        }

        if (type != -1) {
            // A new problem opens its screen at once; the same one again only after the delay,
            // and not while its screen is in front
            long now = System.currentTimeMillis();
            boolean shown = getSecurityActivityName().equals(WatchAppsAccessibilityServiceBase.getCurrentActivity(this));
            // Example: the admin goes off at t=0 s and type 0 launches. At t=10 s nothing happens.
            // At t=31 s it launches again unless the security activity is in front. A type 2
            // problem at t=5 s would launch at once, and a later return to type 0 would too.
            if (type != lastLaunchedType || (now - lastLaunchTime > RELAUNCH_DELAY_MS && !shown)) {
                lastLaunchedType = type;
                lastLaunchTime = now;
                launchSecurityActivity(type);
            }
        } else {
            // Clearing the type means a problem that comes back is shown at once, with no wait.
            lastLaunchedType = -1;
        }

        // Runs on every tick, whatever was found above.
        performAppDependentSecurityCheck();
    }
}
