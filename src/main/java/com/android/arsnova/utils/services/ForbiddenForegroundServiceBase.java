/*
 * A started service that covers a forbidden app with a full-screen window. Each start command
 * carries the package now in the foreground. The window is hidden if that package holds a running
 * allowance, and shown or refreshed otherwise. The allowance state is static, so it outlives a
 * stop and restart, while the window, handler callbacks and current package belong to one
 * instance. The button, the allowance timer and the one-second countdown all run on the main
 * looper with the service callbacks, so they never run at the same time.
 */
package com.android.arsnova.utils.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.model.OverlayApp;

/**
 * Draws a window over a forbidden app in the foreground: its icon, its name and why it is
 * blocked. The button lets the app be used for getMaxAllowedSeconds; after that the window comes
 * back and the button stays refused, showing a countdown, for getNotAllowedSeconds more.
 * Needs the overlay permission. The subclass gives the layout, the view and string ids and the
 * limits.
 */
public abstract class ForbiddenForegroundServiceBase extends Service {

    /**
     * Extra read by onStartCommand; a start without it stops the service.
     */
    protected static final String EXTRA_PACKAGE_NAME = "com.android.arsnova.utils.services.ForbiddenForegroundServiceBase.EXTRA_PACKAGE_NAME";

    /**
     * Period of the countdown refresh.
     */
    private static final long TICK_MS = 1000;

    // Kept across service instances: one allowance at a time, on elapsed-realtime ms.
    private static String allowedPackage = null;
    /**
     * End of the allowance in elapsedRealtime ms, which keeps counting in deep sleep and does not
     * jump when the wall clock is changed.
     */
    private static long allowedUntil = 0;
    /**
     * End of the refusal period, always allowedUntil plus getNotAllowedSeconds; the button stays
     * disabled until then.
     */
    private static long notAllowedUntil = 0;

    /**
     * Main-looper handler for both timers; onDestroy clears every callback on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private View overlayView;
    /**
     * The package this instance was last started for; the allowance end checks it again.
     */
    private String packageName;

    public abstract Drawable getAppIcon(String packageName);

    public abstract String getAppName(String packageName);

    public abstract int getLayoutResID();

    /** TextView telling why the app is blocked. */
    public abstract int getTextResID();

    /** TextView under it, shown for an app drawing over the others: what it is. */
    public abstract int getDetailResID();

    public abstract int getAppIconResID();

    /** The temporary-allow button. */
    public abstract int getButtonResID();

    /**
     * String shown in the text view, with the app's name as its argument; isOverride is true
     * outside the planning.
     */
    public abstract int getForbiddenTextID(boolean isOverride);

    /**
     * Button string: with isOverride false the offer (its argument is getMaxAllowedSeconds), with
     * isOverride true the countdown while a new allowance is refused (its argument is the time
     * left as "m:ss").
     */
    public abstract int getTimerTextID(boolean isOverride);

    public abstract long getMaxAllowedSeconds();

    public abstract long getNotAllowedSeconds();

    /** Non-null when the package is an app drawing over the others. */
    public abstract OverlayApp getOverlayApp(String packageName);

    public abstract boolean isOutOfSchedule();

    /**
     * Calls after the first deliver the new package to the running instance through
     * onStartCommand; they do not create a second service.
     */
    public static void start(Context context, String packageName, Class<? extends ForbiddenForegroundServiceBase> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    public static void stop(Context context, Class<? extends ForbiddenForegroundServiceBase> cls) {
        context.stopService(new Intent(context, cls));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a package there is nothing to show, so the service stops itself and is not
        // restarted.
        String newPackage = intent != null ? intent.getStringExtra(EXTRA_PACKAGE_NAME) : null;
        if (newPackage == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        packageName = newPackage;
        // An allowed package only needs the window hidden and the end timer set again. That way
        // the window comes back when the allowance runs out, even when this instance was not the
        // one clicked.
        if (isAllowedNow(packageName)) {
            hideOverlay();
            scheduleAllowanceEnd();
        } else {
            showOverlay();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timers are removed first so a pending tick or allowance end cannot add the window
        // back after it is removed.
        handler.removeCallbacksAndMessages(null);
        hideOverlay();
        super.onDestroy();
    }

    private static boolean isAllowedNow(String packageName) {
        // Only the one package that got the allowance passes; moving to another forbidden app
        // shows the window again.
        return packageName.equals(allowedPackage) && SystemClock.elapsedRealtime() < allowedUntil;
    }

    private void showOverlay() {
        // Without the permission the window could not be added, so nothing is drawn and the app
        // under it stays usable.
        if (!MarshmallowUtils.isOverlayEnabled(this)) {
            return;
        }
        // The view and its listener are made once per window. Later calls only refresh the icon,
        // text, detail and button, so a start for another package reuses the same window.
        if (overlayView == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            overlayView = LayoutInflater.from(this).inflate(getLayoutResID(), null);
            @SuppressWarnings("deprecation")
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            windowManager.addView(overlayView, params);
            // The listener reads packageName when clicked, so it grants the package shown at that
            // moment.
            overlayView.findViewById(getButtonResID()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTemporaryAllowClicked();
                }
            });
        }
        ((ImageView) overlayView.findViewById(getAppIconResID())).setImageDrawable(getAppIcon(packageName));
        ((TextView) overlayView.findViewById(getTextResID())).setText(
                getString(getForbiddenTextID(isOutOfSchedule()), getAppName(packageName)));
        OverlayApp overlayApp = getOverlayApp(packageName);
        TextView detail = overlayView.findViewById(getDetailResID());
        if (overlayApp != null) {
            detail.setText(overlayApp.getDescriptionResId());
            detail.setVisibility(View.VISIBLE);
        } else {
            detail.setVisibility(View.GONE);
        }
        // Starts the countdown when a refusal period is running.
        updateButton();
    }

    private void hideOverlay() {
        if (overlayView != null) {
            // windowManager is always set whenever overlayView is, since showOverlay sets both
            // together.
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Grants the allowance unless one was given less than getNotAllowedSeconds after the last one
     * ended.
     */
    protected void onTemporaryAllowClicked() {
        long now = SystemClock.elapsedRealtime();
        // Example: with 60 s allowed and 300 s refused, a click at time T allows until T+60 s and
        // refuses new clicks until T+360 s. The button is disabled in that period; this guard
        // covers a click that arrives anyway.
        if (now < notAllowedUntil) {
            return;
        }
        allowedPackage = packageName;
        // Seconds are turned into ms on the same elapsedRealtime clock as the checks.
        allowedUntil = now + getMaxAllowedSeconds() * 1000;
        notAllowedUntil = allowedUntil + getNotAllowedSeconds() * 1000;
        hideOverlay();
        scheduleAllowanceEnd();
    }

    private void scheduleAllowanceEnd() {
        // The pending end is removed first so only one is ever queued; Math.max makes it run at
        // once when the end has already passed.
        handler.removeCallbacks(allowanceEnd);
        handler.postDelayed(allowanceEnd, Math.max(0, allowedUntil - SystemClock.elapsedRealtime()));
    }

    private final Runnable allowanceEnd = new Runnable() {
        @Override
        public void run() {
            // Checked again when it runs, since a later start may have changed the package or the
            // allowance; it shows the window for whatever package this instance holds then.
            if (packageName != null && !isAllowedNow(packageName)) {
                showOverlay();
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateButton();
        }
    };

    /**
     * The offer when an allowance can be given, else the countdown, refreshed every second.
     */
    private void updateButton() {
        handler.removeCallbacks(tick);
        if (overlayView == null) {
            return;
        }
        Button button = overlayView.findViewById(getButtonResID());
        long left = notAllowedUntil - SystemClock.elapsedRealtime();
        if (left > 0) {
            // Rounded up so the display reads "0:01" rather than "0:00" before the button is
            // enabled: 61500 ms left gives 62 s, shown as "1:02".
            long seconds = (left + 999) / 1000;
            button.setEnabled(false);
            button.setText(getString(getTimerTextID(true), seconds / 60 + ":" + String.format("%02d", seconds % 60)));
            // Reschedules itself each second; the loop ends when the period is over (else branch)
            // or the window is gone.
            handler.postDelayed(tick, TICK_MS);
        } else {
            button.setEnabled(true);
            // The offer's argument is getMaxAllowedSeconds as a long.
            button.setText(getString(getTimerTextID(false), getMaxAllowedSeconds()));
        }
    }
}
