/*
 * Decides how security alerts are shown and adds a periodic premium check on top of
 * SecurityServiceBase. Alerts of the four listed types try the overlay first and fall back to the
 * activity. The app-dependent check sends a request at most once an hour, and only while the
 * session is online. If the parent account is not premium, the child is disconnected from the
 * backend, and the session is marked disconnected, stopped and started again.
 */
package com.belmevel.android.child.services;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.services.SecurityServiceBase;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.activities.SecurityActivity;
import com.belmevel.android.child.ui.services.SecurityOverlayService;

import java.util.Calendar;

public class SecurityService extends SecurityServiceBase {

    /**
     * One hour in seconds; compared in milliseconds below.
     */
    private static long checkIntervalSeconds = 3600;
    /**
     * Epoch seconds of the last check. Starting at 0 makes the first call always pass the interval
     * test.
     */
    private long lastCheckSeconds = 0;

    public static void start(Context context, int interval) {
        SecurityServiceBase.start(context, interval, SecurityService.class);
    }

    public static void stop(Context context) {
        SecurityServiceBase.stop(context, SecurityService.class);
    }

    @Override
    public String getSecurityActivityName() {
        return SecurityActivity.class.getName();
    }

    /**
     * Types 0 to 3 show SecurityOverlayService, or open SecurityActivity straight when the overlay
     * can't be shown. Any other value opens nothing.
     */
    @Override
    public void launchSecurityActivity(int type) {
        // based on the requested type, show the overlay or else call the activity
        switch (type) {
            case TYPE_ADMIN_DISABLED:
            case TYPE_TIME_CHANGED:
            case TYPE_STATS_DISABLED:
            case TYPE_OVERLAY_DISABLED:
                // Falls back to opening the activity with the same type when the overlay service's
                // start returns false.
                if (!SecurityOverlayService.start(this, type)) {
                    SecurityActivity.start(this, type);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void performAppDependentSecurityCheck() {
        final Session session = Session.getInstance(this);

        long now = Calendar.getInstance().getTimeInMillis();

        // Example: with the last check at 1,000,000 s and now at 1,003,601,000 ms, the gap is
        // 3,601,000 ms, which is over 3,600,000, so the check runs. One second earlier, it would
        // not.
        boolean shouldCheck = now - (lastCheckSeconds * 1000) > (checkIntervalSeconds * 1000);

        if ((session != null) && session.isOnline() && shouldCheck) {
            // Stamped before the request goes out, so a slow or failed reply still waits a full
            // hour before the next try.
            lastCheckSeconds = Calendar.getInstance().getTimeInMillis() / 1000;

            InitIO.getInstance(this).isParentPremium(session.getUserId(),
                    new InitContract.IsInstallPremiumListener() {
                        @Override
                        public void isInstallPremium(boolean isPremium) {
                            if (!isPremium) {
                                // Stopping and then starting the session applies the disconnected
                                // state just set.
                                InitIO.getInstance(SecurityService.this).disconnectChildFromBackend(session.getUserId());
                                session.setDisconnected();
                                session.stop();
                                session.start();
                            }
                        }
                    });
        }
    }
}
