/*
 * Singleton tied to the application context that keeps the device's session flags in Local storage
 * and drives the background services. Every getter reads Local on each call, so a value set in
 * another component shows at once; only started and guardsStarted live in memory and reset with
 * the process. setShouldRun saves the flag and then calls start or stop. start checks setup and
 * that flag before launching WatchAppsService, TimeService and SecurityService, the guards and the
 * alive alarm. The app class and the screen-on receiver call start repeatedly and rely on the
 * checks to make extra calls do nothing.
 */
package com.belmevel.android.child.core;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.storage.Protocol;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;
import com.belmevel.android.child.safeguards.AliveCheck;
import com.belmevel.android.child.safeguards.GuardsHelper;
import com.belmevel.android.child.services.SecurityService;
import com.belmevel.android.child.services.TimeService;
import com.belmevel.android.child.services.WatchAppsService;

/**
 * The child device's session, one per app: the configuration id it is registered under on the
 * backend, the protection state, and the start and stop of the background part.
 */
public class Session {
    private static final String STORE_SESSION = "com.belmevel.android.child.core.Session.STORE_SESSION";
    private static final String KEY_USER_ID = "com.belmevel.android.child.core.Session.KEY_USER_ID";
    private static final String KEY_SHOULD_RUN = "com.belmevel.android.child.core.Session.KEY_SHOULD_RUN";
    private static final String KEY_RESTRICTED = "com.belmevel.android.child.core.Session.KEY_RESTRICTED";
    private static final String KEY_LAST_HEART_BEAT = "com.belmevel.android.child.core.Session.KEY_LAST_HEART_BEAT";
    private static final String KEY_TEMPORARILY_NOT_BLOCKING = "com.belmevel.android.child.core.Session.KEY_TEMPORARILY_NOT_BLOCKING";

    /**
     * Period of the background checks, in ms.
     */
    private static final int WATCH_APPS_INTERVAL = 1000;
    private static final int TIME_SERVICE_INTERVAL = 1000;
    private static final int SECURITY_SERVICE_INTERVAL = 1000;

    /**
     * Replaced whenever a different application context arrives, so every caller in the app shares
     * one instance.
     */
    private static Session sInstance;

    private final Context mContext;
    // Whether the background part was started by this process
    private boolean started = false;
    /**
     * Tracked apart from started because stop leaves the guards registered.
     */
    private boolean guardsStarted = false;

    private Session(Context context) {
        mContext = context;
    }

    /**
     * The session of the context's application (one per app).
     */
    public static synchronized Session getInstance(Context context) {
        // Compares against getApplicationContext, so passing an Activity still reuses the existing
        // instance. A null context returns whatever instance exists, which may be null.
        if (context != null && (sInstance == null || sInstance.mContext != context.getApplicationContext())) {
            // Keeps only the application context, so an Activity passed in is not held alive by
            // the singleton.
            sInstance = new Session(context.getApplicationContext());
        }
        return sInstance;
    }

    // Configuration

    /**
     * The id of this device's configuration on the backend, null while not registered.
     */
    public String getUserId() {
        return Local.loadString(mContext, STORE_SESSION, KEY_USER_ID);
    }

    public void setUserId(String userId) {
        Local.saveString(mContext, STORE_SESSION, KEY_USER_ID, userId);
    }

    /**
     * Online: registered with the backend, where a parent can pair with the configuration.
     */
    public boolean isOnline() {
        return getUserId() != null;
    }

    /**
     * Back to local mode: the configuration id is forgotten (the backend's fields were copied to the
     * local configuration before).
     */
    public void setDisconnected() {
        setUserId(null);
    }

    /**
     * Kept with the configuration's local fields, so a parent's edit loaded by the IO layer shows
     * here.
     */
    public boolean areNewAppsAllowed() {
        // The store this reads from follows registration through getConfigurationStore. A value
        // saved while local is therefore not the one read once a user id is set.
        return Local.loadBoolean(mContext, getConfigurationStore(), Protocol.CONFIGURATION_NEW_APPS_ENABLED);
    }

    public void setNewAppsAllowed(boolean allowed) {
        Local.saveBoolean(mContext, getConfigurationStore(), Protocol.CONFIGURATION_NEW_APPS_ENABLED, allowed);
    }

    /**
     * Returns the user id while online and "Configuration" while local. For example, after
     * setDisconnected every read and write here goes to "Configuration".
     */
    private String getConfigurationStore() {
        String userId = getUserId();
        return userId != null ? userId : "Configuration";
    }

    // Protection state

    /**
     * Whether the protection (the background part) should run. Setting it starts or stops it.
     */
    public boolean shouldRun() {
        return Local.loadBoolean(mContext, STORE_SESSION, KEY_SHOULD_RUN, false);
    }

    public void setShouldRun(boolean shouldRun) {
        Local.saveBoolean(mContext, STORE_SESSION, KEY_SHOULD_RUN, shouldRun);
        // The flag is saved before start runs because start reads shouldRun again and would return
        // at once if the flag were still false.
        if (shouldRun) {
            start();
        } else {
            // stop does not check the setup flag and always stops all three services and the
            // alarm.
            stop();
        }
    }

    /**
     * Restricted: the time allowed by the planning is over.
     */
    public boolean isRestricted() {
        return Local.loadBoolean(mContext, STORE_SESSION, KEY_RESTRICTED, false);
    }

    public void setRestricted(boolean restricted) {
        Local.saveBoolean(mContext, STORE_SESSION, KEY_RESTRICTED, restricted);
    }

    /**
     * Set while the app itself sends the child to another app (sharing): the time (epoch seconds)
     * since which blocking is suspended, 0 when it is not.
     */
    public long getTemporarilyNotBlockingSeconds() {
        return Local.loadLong(mContext, STORE_SESSION, KEY_TEMPORARILY_NOT_BLOCKING);
    }

    public void setTemporarilyNotBlocking(boolean notBlocking) {
        // Stores whole seconds since the epoch, or 0 when cleared, so a reader can treat 0 as not
        // suspended.
        Local.saveLong(mContext, STORE_SESSION, KEY_TEMPORARILY_NOT_BLOCKING,
                notBlocking ? System.currentTimeMillis() / 1000 : 0);
    }

    /**
     * The parent's screens log out when the child leaves them.
     */
    public boolean doesAutoLogout() {
        return true;
    }

    /**
     * Time of the last heartbeat sent to the backend, in epoch seconds (0: never).
     */
    public long getLastHeartBeat() {
        return Local.loadLong(mContext, STORE_SESSION, KEY_LAST_HEART_BEAT);
    }

    public void setLastHeartBeatDone() {
        // Dividing currentTimeMillis by 1000 truncates to whole epoch seconds, the same unit as
        // the not-blocking time.
        Local.saveLong(mContext, STORE_SESSION, KEY_LAST_HEART_BEAT, System.currentTimeMillis() / 1000);
    }

    // Background part

    public void start() {
        start(false);
    }

    /**
     * Starts the background part once the app is set up and should run. Without force nothing
     * happens when this process already started it; with force (the alive alarm) the services are
     * started again, in case the system stopped them. The guards are registered once per process.
     */
    public synchronized void start(boolean force) {
        // Checked first, even when forced, so neither the alive alarm nor the screen-on receiver
        // restarts services before setup or after protection was turned off.
        if (!BelmeVelApp.isAppSetup(mContext) || !shouldRun()) return;
        // started lives only in memory, so after the process dies it is false again and the next
        // start launches everything.
        if (started && !force) return;

        WatchAppsService.start(mContext, WATCH_APPS_INTERVAL);
        TimeService.start(mContext, TIME_SERVICE_INTERVAL);
        SecurityService.start(mContext, SECURITY_SERVICE_INTERVAL);

        if (!guardsStarted) {
            // The time guard compares the clock and the zone with these baselines
            TimeChangedUtils.resetWhatsPossible(mContext);
            // Comes after the baseline reset so that the guards' first comparison uses the current
            // clock and zone.
            GuardsHelper.start(mContext);
            guardsStarted = true;
        }
        if (!force) {
            // The alive alarm re-arms itself when it fires
            AliveCheck.startAliveReceiver(mContext);
        }
        started = true;
    }

    /**
     * Stops the background services and the alive alarm.
     */
    public synchronized void stop() {
        WatchAppsService.stop(mContext);
        TimeService.stop(mContext);
        SecurityService.stop(mContext);
        // The guards are not stopped here, and guardsStarted stays true, so a later start does not
        // register them a second time.
        AliveCheck.stopAliveReceiver(mContext);
        started = false;
    }
}
