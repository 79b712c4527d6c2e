/*
 * Keeps, in Preferences, the state used to detect changes of the device clock and time zone: a
 * time lock flag, a time zone lock flag, an unverified flag, the last recorded wall-clock time and
 * the last recorded zone ID. Each writer holds its own static lock object, but readers do not
 * synchronize. The check methods clear a lock flag once the clock or zone agrees again with the
 * given reference. reset and notifyTimeIsRightAgain clear both flags and record both baselines
 * again.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;

import com.android.arsnova.utils.storage.Preferences;

import java.util.TimeZone;

public abstract class TimeChangedUtils {
    public final static Object modeLock = new Object();
    public final static Object lastUtcTimeLock = new Object();
    public final static Object lastTimeZoneLock = new Object();
    public final static Object timeZoneChangedLock = new Object();
    public final static Object verifLock = new Object();
    private static final String className = TimeChangedUtils.class.getSimpleName();

    /**
     * The times are in milliseconds and the threshold is 15 minutes, 900000 ms; two times exactly
     * 900000 apart still count as close.
     */
    public static boolean areTimesVeryDifferent(long date1, long date2) {
        long different = Math.abs(date1 - date2);
        long quarterOfHour = 1000 * 60 * 15;
        return different > quarterOfHour;
    }

    /**
     * Leaves the time lock mode when the mobile time is close to the given time
     */
    public static boolean checkIfWeShouldGetOutOfThisMode(Context context, long lastTimeMobile) {
        long currentTimeMobile = System.currentTimeMillis();
        boolean result = false;

        if (!areTimesVeryDifferent(currentTimeMobile, lastTimeMobile)) {
            result = true;
        }

        if (result) {
            resetLastUTCTime(context);
            setLockModeEnabled(context, false);
        }

        return result;
    }

    /**
     * hasSameRules compares the offset and daylight saving rules, so a different ID with identical
     * rules also ends the mode. An ID that TimeZone does not recognize is treated as GMT.
     */
    public static boolean checkIfWeShouldGetOutOfThisTimezoneMode(Context context, String timezone) {
        boolean result = TimeZone.getDefault().hasSameRules(TimeZone.getTimeZone(timezone));

        if (result) {
            setTimeZoneLockModeEnabled(context, false);
        }
        return result;
    }

    /**
     * A stored ID that TimeZone does not recognize gives GMT.
     */
    public static TimeZone getLastTimeZone(Context context) {
        return TimeZone.getTimeZone(Preferences
                .getStringValue("LastTimeZone", context));
    }

    public static long getLastUTCTime(Context context) {
        return Preferences.getLongValue("LastUTCTime", context);
    }

    public static boolean isInTimeLockMode(Context context) {
        return Preferences.getBooleanValue("TimeChangedMode", false,
                context);
    }

    public static boolean isInTimeUnverifiedModeEnabled(Context context) {
        return Preferences.getBooleanValue("TimeUnverifiedMode", false,
                context);
    }

    public static boolean isInTimeZoneLockMode(Context context) {
        return Preferences.getBooleanValue("TimeZoneChangedMode",
                false, context);
    }

    /**
     * Makes the same four writes as reset, in a different order.
     */
    public static void notifyTimeIsRightAgain(Context context) {
        setTimeZoneLockModeEnabled(context, false);
        resetLastTimeZone(context);
        setLockModeEnabled(context, false);
        resetLastUTCTime(context);
    }


    public static void reset(Context context) {
        setLockModeEnabled(context, false);
        resetLastUTCTime(context);
        setTimeZoneLockModeEnabled(context, false);
        resetLastTimeZone(context);
    }


    public static void resetLastTimeZone(Context context) {
        synchronized (lastTimeZoneLock) {
            Preferences.setStringValue("LastTimeZone", TimeZone
                    .getDefault().getID(), context);
        }
    }


    public static void resetLastUTCTime(Context context) {
        synchronized (lastUtcTimeLock) {
            Preferences.setLongValue("LastUTCTime", System.currentTimeMillis(),
                    context);
        }
    }

    /**
     * Refreshes a baseline only while its lock mode is off, so the value recorded before a
     * detected change survives while that mode is locked.
     */
    public static void resetWhatsPossible(Context context) {
        if (!isInTimeLockMode(context)) {
            resetLastUTCTime(context);
        }

        if (!isInTimeZoneLockMode(context)) {
            resetLastTimeZone(context);
        }
    }

    public static void setLockModeEnabled(Context context, boolean isEnabled) {
        synchronized (modeLock) {
            Preferences.setBooleanValue("TimeChangedMode", isEnabled, context);
        }
    }

    public static void setTimeZoneLockModeEnabled(Context context,
                                                  boolean isEnabled) {
        synchronized (timeZoneChangedLock) {
            Preferences.setBooleanValue("TimeZoneChangedMode",
                    isEnabled, context);
        }
    }

    public static void setUnverifiedModeEnabled(Context context, boolean isEnabled) {
        synchronized (verifLock) {
            Preferences.setBooleanValue("TimeUnverifiedMode", isEnabled, context);
        }
    }
}
