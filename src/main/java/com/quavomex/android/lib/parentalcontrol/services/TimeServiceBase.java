/*
 * Keeps the usage count and the time-over verdict current in a foreground service. onCreate shows
 * the notification, reloads the saved Stats and starts a main thread loop. Each tick rolls the
 * week and day, adds time while the screen is in use and saves the stats. It then sets the app
 * watcher's not-blocking and time-over flags and broadcasts the verdict only when it changes.
 * Subclasses supply the planning, the disconnection and extra-hour states, the notification
 * contents and a hook that runs last on each tick.
 */
package com.quavomex.android.lib.parentalcontrol.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.Stats;
import com.quavomex.android.lib.parentalcontrol.receivers.DayDreamReceiver;
import com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.StatsUtils;
import com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils;

/**
 * Runs in the foreground with its notification and, at a fixed interval, counts the time the screen
 * is in use and holds it against the planning. Each change of verdict is broadcast as
 * TIME_OVER_ACTION with its code, and kept for the app watcher.
 */
public abstract class TimeServiceBase extends Service {

    public static void start(Context context, int interval, Class<? extends TimeServiceBase> classDefinition) {
        if (context != null) {
            // As for the app watcher, the interval (ms) is static and applies from the next tick
            TimeServiceBase.interval = interval;
            context.startService(new Intent(context, classDefinition));
        }
    }

    public static void stop(Context context, Class<? extends TimeServiceBase> classDefinition) {
        if (context != null) {
            context.stopService(new Intent(context, classDefinition));
        }
    }

    private static final int NOTIFICATION_ID = 1001;

    /**
     * How long a suspension of blocking asked by the app lasts at most, in seconds.
     */
    private static final long NOT_BLOCKING_MAX_SECONDS = 5 * 60;

    /**
     * The stats are saved as one string under this store and key on every tick, so a new instance
     * resumes from the last saved tick.
     */
    private static final String STORE = "com.quavomex.android.lib.parentalcontrol.services.TimeServiceBase.STORE";
    private static final String KEY_STATS = "com.quavomex.android.lib.parentalcontrol.services.TimeServiceBase.KEY_STATS";

    /**
     * Loop period in ms, static and shared by every instance; it stays 1000 until start sets
     * another value.
     */
    private static int interval = 1000;

    private final Handler handler = new Handler();
    private final Runnable computeTask = new Runnable() {
        @Override
        public void run() {
            compute();
            handler.postDelayed(computeTask, interval);
        }
    };

    /**
     * Set in onCreate and not null afterwards.
     */
    private Stats stats;
    // -1: nothing sent yet by this instance, so the first verdict always goes out
    private int lastCode = -1;

    public abstract String getAppName();

    public abstract Class<?> getLaunchClass();

    public abstract int getNotificationDrawable();

    /**
     * The planning, null while it is not loaded.
     */
    public abstract Slots getSlots();

    /**
     * The start of the suspension in seconds since the epoch, with 0 or less meaning none; compute
     * measures its age against the clock.
     */
    public abstract long getTemporarilyNotBlockingSeconds();

    public abstract boolean isDisconnected();

    public abstract boolean isOneHour();

    public abstract void performAppDependentCode();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The notification is ongoing, so the user cannot swipe it away while the service runs.
        startForeground(NOTIFICATION_ID, buildNotification());

        // When fromString yields null, counting starts over from fresh Stats.
        stats = Stats.fromString(Local.loadString(this, STORE, KEY_STATS));
        if (stats == null) {
            stats = new Stats();
        }

        handler.post(computeTask);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(computeTask);
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        Intent launchIntent = new Intent(this, getLaunchClass());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and no flags; tapping the notification opens the launch class in a new
        // task.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationDrawable())
                .setContentTitle(getAppName())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    protected void compute() {
        // Rolled before counting, so this tick's time lands in the current week and day.
        stats.changeWeekIfNeeded();
        stats.changeDayIfNeeded();

        // Only the time the screen is on and not dreaming counts
        if (isScreenOn() && !DayDreamReceiver.isDayDreamOn(this)) {
            stats.incrementDuration();
        } else {
            stats.resetIncrement();
        }
        // Saved on every tick, even when no time was added.
        Local.saveString(this, STORE, KEY_STATS, Stats.toString(stats));

        long notBlockingSince = getTemporarilyNotBlockingSeconds();
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Example: a suspension started at 1000 s and it is now 1200 s; 200 is below 300, so
        // blocking is off. At 1300 s the difference is 300, no longer below the limit, and
        // blocking resumes. A value of 0 never suspends.
        WatchAppsUtils.setNotBlocking(this, notBlockingSince > 0 && nowSeconds - notBlockingSince < NOT_BLOCKING_MAX_SECONDS);

        int code = getTimeOverCode();
        // Only a change is sent, so receivers get one broadcast per change of verdict, plus the
        // first verdict after each service start.
        if (code != lastCode) {
            lastCode = code;
            // Apps are blocked for every code except no limit and the extra hour.
            WatchAppsUtils.setTimeOver(this, code != TimeOverReceiverBase.TIME_OVER_NONE && code != TimeOverReceiverBase.TIME_OK_ONE_HOUR);

            Intent intent = new Intent(TimeOverReceiverBase.TIME_OVER_ACTION);
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra(TimeOverReceiverBase.TIME_OVER_CODE_EXTRA, code);
            sendBroadcast(intent);
        }

        performAppDependentCode();
    }

    /**
     * A parent's disconnection wins, then a granted extra hour. Without a planning, or without an
     * entry for today in it, the time is not limited.
     */
    private int getTimeOverCode() {
        if (isDisconnected()) {
            return TimeOverReceiverBase.TIME_OVER_DISCONNECTED;
        }
        if (isOneHour()) {
            return TimeOverReceiverBase.TIME_OK_ONE_HOUR;
        }

        Slots slots = getSlots();
        // The day number comes from the stats rolled this tick and is the key looked up in the
        // planning.
        String today = stats.getCurrentWeek().getCurrentDay().getDayNumber();
        if (slots == null || slots.getSlotsItems() == null || !slots.getSlotsItems().containsKey(today)) {
            return TimeOverReceiverBase.TIME_OVER_NONE;
        }

        // Week before day before slots: when both the week and the day are used up, the week
        // verdict is the one sent.
        if (StatsUtils.getWeekTimeLeft(slots, stats) <= 0) {
            return TimeOverReceiverBase.TIME_OVER_WEEK;
        }
        if (StatsUtils.getDayTimeLeft(slots, stats) <= 0) {
            return TimeOverReceiverBase.TIME_OVER_DAY;
        }
        if (StatsUtils.isNotInSlot(slots, stats)) {
            return TimeOverReceiverBase.TIME_OVER_SLOTS;
        }
        return TimeOverReceiverBase.TIME_OVER_NONE;
    }

    @SuppressWarnings("deprecation")
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen counts as on, so time keeps being counted.
        return powerManager == null || powerManager.isScreenOn();
    }
}
